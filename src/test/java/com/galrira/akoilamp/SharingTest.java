/*
 * Checks the main screen's sharing tab, which lists lamps shared out (sent) or in (received), plus
 * the screens for sharing a lamp, viewing a sent share and viewing a received one. freshApp runs
 * before each test: it creates both accounts, logs in as alice and adds lamp AKL-1, which appears
 * as Lamp 1. Shares are set up through the api with share and as, and screens are driven with
 * clicks. Screens started for a result hand it back with receiveResult, and count reads the lists
 * back to confirm that each change reached the backend.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.ProfileSharingAddDoingRegisterActivity;
import com.galrira.akoilamp.activity.ProfileSharingAddDoneActivity;
import com.galrira.akoilamp.activity.ProfileSharingReceivedActivity;
import com.galrira.akoilamp.activity.ProfileSharingSentActivity;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The share list on the main screen's sharing tab, sharing a lamp with another
 * account, and the sent and received share screens. Alice owns "Lamp 1"; Bob is the other account.
 */
public class SharingTest extends AppTestBase {

    /**
     * Account objects from account(); as() uses them to call the api as that user, and they are
     * made anew before every test.
     */
    private JSONObject alice, bob;

    @Before
    public void freshApp() throws Exception {
        alice = account("alice@example.com", "pw1234");
        bob = account("bob@example.com", "pw5678");
        storeLogin(alice);
        // The share helper's device id 1 in the tests refers to this lamp, the first one added.
        as(alice, "addlamp", "serial_no", "AKL-1", "fw_version", LAMP_FW);
    }

    @Test
    public void shareListSentFirstThenReceivedEmptyStatesAndDetails() throws Exception {
        MainActivity main = launch(MainActivity.class, sharingTab());
        settle();
        // With no shares, the sent side shows the empty box and offers the share button; after
        // switching to received, the empty box stays and the share button is hidden.
        assertTrue(visible(main, R.id.rl_back_view_box) && visible(main, R.id.tv_btn_share_device));
        assertTrue(visible(main, R.id.tv_sent) && !visible(main, R.id.tv_received));
        click(main.findViewById(R.id.tv_inner_received));
        settle();
        assertTrue(visible(main, R.id.rl_back_view_box) && visible(main, R.id.tv_received));
        assertFalse(visible(main, R.id.tv_btn_share_device));
        destroy(false);

        // Alice shares Lamp 1 with bob and bob shares his own lamp, device 2, with alice, so each
        // side of alice's list has exactly one row.
        share(alice, 1, "bob@example.com");
        as(bob, "addlamp", "serial_no", "AKL-2", "fw_version", LAMP_FW);
        share(bob, 2, "alice@example.com");
        MainActivity list = launch(MainActivity.class, sharingTab());
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("Lamps you share", text(list.findViewById(R.id.tv_top_msg)));
        assertRow(rows(list).get(0), "Lamp 1", "bob@example.com");
        click(rows(list).get(0));
        Activity sent = follow(list);
        assertTrue(sent instanceof ProfileSharingSentActivity);
        assertEquals("Lamp 1", text(sent.findViewById(R.id.tv_device_name)));
        assertEquals("bob@example.com", text(sent.findViewById(R.id.tv_user_id)));

        click(list.findViewById(R.id.tv_inner_received));
        waitUntil(() -> visible(list, R.id.tv_received) && rows(list).size() == 1);
        assertEquals("Lamps shared with you", text(list.findViewById(R.id.tv_top_msg)));
        // A received row names the sharer, bob, next to his Lamp 2, while a sent row names the
        // recipient.
        assertRow(rows(list).get(0), "Lamp 2", "bob@example.com");
        click(rows(list).get(0));
        Activity received = follow(list);
        assertTrue(received instanceof ProfileSharingReceivedActivity);
        assertEquals("Lamp 2", text(received.findViewById(R.id.tv_device_name)));
        assertEquals("bob@example.com", text(received.findViewById(R.id.tv_user_id)));
    }

    @Test
    public void shareLampWithBobWhoThenSeesIt() throws Exception {
        MainActivity main = launch(MainActivity.class, sharingTab());
        settle();
        click(main.findViewById(R.id.iv_plus_btn));
        // The plus button starts its screen for a result; the intent is kept so main can be given
        // that result when the flow ends.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity doing = follow(main);
        waitUntil(() -> rows(doing).size() == 1);
        // The lamp picker lists alice's own lamp, with her id shown as its user.
        assertRow(rows(doing).get(0), "Lamp 1", "alice@example.com");
        click(rows(doing).get(0));

        Activity register = follow(doing);
        // The country picker is also started for a result: its first of four rows is chosen and
        // the result is handed back to register, which then shows Korea +82.
        click(register.findViewById(R.id.rl_region_box));
        Intent askedRegion = shadowOf(register).peekNextStartedActivityForResult().intent;
        Activity country = follow(register);
        waitUntil(() -> rows(country).size() == 4);
        click(rows(country).get(0));
        shadowOf(register).receiveResult(askedRegion, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("Korea +82", text(register.findViewById(R.id.tv_region)));
        type(register, R.id.et_phone_num_email, "bob@example.com");
        click(register.findViewById(R.id.tv_btn_confirmed));

        Activity done = follow(register);
        assertTrue(done instanceof ProfileSharingAddDoneActivity);
        click(done.findViewById(R.id.tv_btn_finished));
        // Finishing closes all three sharing screens but leaves the main screen open.
        assertTrue(doing.isFinishing() && register.isFinishing() && done.isFinishing());
        assertFalse(main.isFinishing());
        destroy(true);
        // Even with RESULT_CANCELED handed back, the list must show the new share with bob as
        // recipient.
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        waitUntil(() -> rows(main).size() == 1);
        assertRow(rows(main).get(0), "Lamp 1", "bob@example.com");
        destroy(false);

        // Logged in as bob, the main screen opens on devices and lists Lamp 1, and his received
        // list names alice as the sharer.
        storeLogin(bob);
        MainActivity bobs = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitUntil(() -> rows(bobs).size() == 1);
        assertEquals("Lamp 1", text(rows(bobs).get(0).findViewById(R.id.tv_device_name)));
        click(bobs.findViewById(R.id.ll_tab_sensor));
        settle();
        click(bobs.findViewById(R.id.tv_inner_received));
        waitUntil(() -> visible(bobs, R.id.tv_received) && rows(bobs).size() == 1);
        assertRow(rows(bobs).get(0), "Lamp 1", "alice@example.com");
    }

    @Test
    public void shareToEmptyMalformedOrUnknownRecipientToasts() {
        // A stored region lets the register screen show Korea +82 without opening the country
        // picker.
        new Pref(RuntimeEnvironment.getApplication()).put(PrefConstants.PK_REGION_SELECTED,
                "{\"region_id\":1,\"national\":\"Korea\",\"code\":\"82\"}");
        // Launched directly with device_id and device_nick extras, skipping the lamp list.
        Activity register = launch(ProfileSharingAddDoingRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSharingAddDoingRegisterActivity.class)
                        .putExtra("device_id", 1).putExtra("device_nick", "Lamp 1"));
        assertEquals("Korea +82", text(register.findViewById(R.id.tv_region)));
        // Three inputs give three toasts: empty, a malformed address, and a well-formed address
        // with no account.
        click(register.findViewById(R.id.tv_btn_confirmed));
        assertEquals("Enter your phone number or email.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone_num_email, "bob@");
        click(register.findViewById(R.id.tv_btn_confirmed));
        assertEquals("That format is not valid.", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone_num_email, "nobody@example.com");
        click(register.findViewById(R.id.tv_btn_confirmed));
        // Only the unknown-account case waits, because that toast comes after an api answer.
        waitUntil(() -> "No account with that ID.".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refused inputs may start the done screen.
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    @Test
    public void sentShareDisableEnableThenDelete() throws Exception {
        share(alice, 1, "bob@example.com");
        MainActivity main = launch(MainActivity.class, sharingTab());
        settle();
        // The received sub-tab, another tab and back: the sharing tab shows its sent list again.
        click(main.findViewById(R.id.tv_inner_received));
        settle();
        click(main.findViewById(R.id.ll_tab_timer));
        settle();
        click(main.findViewById(R.id.ll_tab_sensor));
        waitUntil(() -> visible(main, R.id.tv_sent) && rows(main).size() == 1);
        click(rows(main).get(0));
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity sent = follow(main);
        SwitchCompat enabled = sent.findViewById(R.id.switch_compat);
        assertTrue(enabled.isChecked());

        // Switching off asks for confirmation; once confirmed, bob's conlist must drop to zero
        // devices, and switching back on must restore it to one.
        click(enabled);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> count(bob, "conlist", "devices") == 0);
        assertFalse(enabled.isChecked());
        click(enabled);
        waitUntil(() -> count(bob, "conlist", "devices") == 1);

        // Deleting must finish the sent screen with RESULT_OK and remove the share from both
        // alice's sent list and bob's received list.
        click(sent.findViewById(R.id.tv_btn_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(sent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
        assertEquals(0, count(alice, "sharlist", "shares", "sharing", "sent"));
        assertEquals(0, count(bob, "sharlist", "shares", "sharing", "recv"));
        // Handing that result to main must bring back the sent side's empty state with its share
        // button.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(sent).getResultIntent());
        waitUntil(() -> visible(main, R.id.rl_back_view_box) && !visible(main, R.id.recycler_box));
        assertTrue(visible(main, R.id.tv_sent) && visible(main, R.id.tv_btn_share_device));
    }

    @Test
    public void sentShareSwitchGoesBackWhenRefused() throws Exception {
        share(alice, 1, "bob@example.com");
        MainActivity main = launch(MainActivity.class, sharingTab());
        waitUntil(() -> rows(main).size() == 1);
        click(rows(main).get(0));
        Activity sent = follow(main);
        // Bob removes the share meanwhile, so the server refuses Alice's change.
        JSONObject share = as(bob, "sharlist", "sharing", "recv").getJSONArray("shares").getJSONObject(0);
        as(bob, "shardel", "device_id", share.getInt("device_id"), "share_id", share.getInt("share_id"));
        SwitchCompat enabled = sent.findViewById(R.id.switch_compat);
        // The confirmed switch-off is refused because the share is gone, so after settling the
        // switch must be back on.
        click(enabled);
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(enabled.isChecked());
    }

    @Test
    public void receivedShareDeleteLeavesReceivedListEmpty() throws Exception {
        share(alice, 1, "bob@example.com");
        // The share is made as alice through the api, then the app is logged in as bob, the
        // recipient.
        storeLogin(bob);
        MainActivity main = launch(MainActivity.class, sharingTab());
        settle();
        click(main.findViewById(R.id.tv_inner_received));
        waitUntil(() -> visible(main, R.id.tv_received) && rows(main).size() == 1);
        click(rows(main).get(0));
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity received = follow(main);

        // Deleting must finish the received screen and empty bob's received list; after its result
        // is handed back, main must show the empty received state.
        click(received.findViewById(R.id.tv_btn_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(received::isFinishing);
        assertEquals(0, count(bob, "sharlist", "shares", "sharing", "recv"));
        shadowOf(main).receiveResult(asked, shadowOf(received).getResultCode(), shadowOf(received).getResultIntent());
        waitUntil(() -> visible(main, R.id.rl_back_view_box) && visible(main, R.id.tv_received));
    }


    /**
     * Shares owner's lamp with the recipient through sharins under region 1, and fails the test
     * unless return is 0.
     */
    private void share(JSONObject owner, int lamp, String recipient) throws Exception {
        assertEquals(0, as(owner, "sharins", "device_id", lamp, "region_id", 1, "user_recv", recipient).getInt("return"));
    }

    /** How many entries the stand-in lists for the user. */
    private int count(JSONObject user, String api, String key, Object... keyValues) {
        // Checked exceptions are rethrown unchecked, so count declares none and can be called
        // inside the waitUntil lambdas.
        try {
            return as(user, api, keyValues).getJSONArray(key).length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void assertRow(View row, String lamp, String user) {
        assertEquals(lamp, text(row.findViewById(R.id.tv_device_name)));
        assertEquals(user, text(row.findViewById(R.id.tv_user_id)));
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The checkSensor extra opens the sharing tab; its value here is sensor, where ProfileTest
     * uses 1.
     */
    private static Intent sharingTab() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("checkSensor", "sensor");
    }
}
