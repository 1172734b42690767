package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrira.akoilamp.activity.DeviceAddDoingActivity;
import com.galrira.akoilamp.activity.DeviceInfoActivity;
import com.galrira.akoilamp.activity.DeviceRippleActivity;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * The lamp list, power from its rows, the control screen and the info screen.
 * Lamps are registered straight through the cloud stand-in.
 */
public class LampTest extends AppTestBase {

    private JSONObject ann;
    /**
     * Device id that asAnn and lampNow send; it stays 0 until a test assigns it from addLamp, so
     * tests set it before using those helpers or bob().
     */
    private int lampId;
    /**
     * Set by openList, or by follow in the delete test; list() and row() read it.
     */
    private MainActivity main;
    /**
     * Set by openControl, or by follow in the delete test; drag() reads it.
     */
    private DeviceRippleActivity ripple;

    @Before
    public void setUp() throws Exception {
        ann = account("ann@example.com", "pw1");
    }

    private int addLamp(String serial) throws Exception {
        // Every lamp is added at LAMP_FW. The list test expects ids to run on by one, e.g. the
        // lamp added after lampId is shown as "Lamp " + (lampId + 1).
        return as(ann, "addlamp", "serial_no", serial, "fw_version", LAMP_FW).getInt("device_id");
    }

    private JSONObject asAnn(String api, Object... keyValues) throws Exception {
        // Puts device_id ahead of the caller's pairs; as() then puts id and token in front, so the
        // body holds api, id, token, device_id, then the rest.
        Object[] all = new Object[keyValues.length + 2];
        all[0] = "device_id";
        all[1] = lampId;
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        return as(ann, api, all);
    }

    private JSONObject lampNow() {
        try {
            // The checked exception is wrapped so lampNow can be called inside waitUntil's
            // BooleanSupplier lambdas, which cannot throw it.
            return asAnn("condetail");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Bob, who holds a share of Ann's lamp. */
    private JSONObject bob() throws Exception {
        JSONObject bob = account("bob@example.com", "pw2");
        // Shares the current lampId, so lampId must be set before bob() is called.
        asAnn("sharins", "region_id", 1, "user_recv", "bob@example.com");
        return bob;
    }

    private void openList(JSONObject user, int rows) throws Exception {
        // The login is stored before launch so MainActivity starts logged in. With rows 0 the
        // count can already match before the cloud replies, which is why the empty-state test
        // waits for the empty view separately.
        storeLogin(user);
        main = launch(MainActivity.class);
        waitUntil(() -> list().getChildCount() == rows);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recycler_box);
    }

    /** "name state" as the row shows it. */
    private String row(int i) {
        // Only rows the RecyclerView has laid out as children are read, e.g. "Lamp 7 On".
        View row = list().getChildAt(i);
        return ((TextView) row.findViewById(R.id.tv_device_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_on_off)).getText();
    }

    private void openControl(JSONObject user) throws Exception {
        // Expects exactly one lamp row. Tapping it starts the control screen, which follow
        // launches once the intent appears.
        openList(user, 1);
        click(list().getChildAt(0));
        ripple = (DeviceRippleActivity) follow(main);
    }

    private DeviceInfoActivity openInfo(JSONObject user) throws Exception {
        openControl(user);
        click(ripple.findViewById(R.id.iv_menu_btn));
        return (DeviceInfoActivity) follow(ripple);
    }

    private static String whites(Activity a) {
        // Warm text, cool text, warm bar and cool bar, e.g. "50% 50% 50 50" for the defaults.
        return text(a, R.id.tv_warm_per) + " " + text(a, R.id.tv_cool_per) + " "
                + ((SeekBar) a.findViewById(R.id.seek_bar_warm_white)).getProgress() + " "
                + ((SeekBar) a.findViewById(R.id.seek_bar_cool_white)).getProgress();
    }

    private static int sensorLamp() {
        // Returns 0 when no sensor lamp is stored; the delete test expects that value after
        // removal.
        return new Pref(RuntimeEnvironment.getApplication()).getValue(PrefConstants.PK_DEVICE_ID_FOR_SENSOR, 0);
    }

    private static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields "" unless the latest dialog is a showing support AlertDialog, so a ProgressDialog
        // or a dismissed dialog reads as no message while waitUntil polls.
        return d != null && d.isShowing() && d instanceof AlertDialog
                ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /** A user's drag: the bar moves, then the finger lifts. */
    private void drag(int id, int to) {
        SeekBar bar = ripple.findViewById(id);
        bar.setProgress(to);
        // The listener is taken from the shadow, so it is the one the app registered, and it gets
        // the lift only after the new progress is set.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    // ---- 8: lamp list ----

    @Test
    public void listShowsEachLampAndFirstBecomesSensorLamp() throws Exception {
        int first = addLamp("AKL-1");
        // lampId ends on the second lamp, so the conoff below turns on only that one, and the
        // first stays Off.
        lampId = addLamp("AKL-2");
        asAnn("conoff", "onoff", "on");
        cloud.setOnline(addLamp("AKL-3"), false);
        openList(ann, 3);
        assertEquals("Lamp " + first + " Off", row(0));
        assertEquals("Lamp " + lampId + " On", row(1));
        assertEquals("Lamp " + (lampId + 1) + " Offline", row(2));
        // ll_fragment_box is the empty-state box; it stays hidden while lamps exist.
        assertEquals(View.GONE, main.findViewById(R.id.ll_fragment_box).getVisibility());
        // The first lamp added is expected to become the sensor lamp.
        assertEquals(first, sensorLamp());

        // The first lamp drops off the network: its online push marks the row.
        cloud.setOnline(first, false);
        // Hands over every push queued for Ann so far; only the row's state after all of them is
        // checked.
        deliverPushes(ann.getInt("id"));
        assertEquals("Lamp " + first + " Offline", row(0));
    }

    @Test
    public void noLampShowsEmptyStateWithAddButton() throws Exception {
        openList(ann, 0);
        // Needed because openList's wait for 0 rows can end before the list reply is handled.
        waitUntil(() -> main.findViewById(R.id.ll_fragment_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_recycler_box).getVisibility());
        click(main.findViewById(R.id.tv_btn_add_device));
        // Only the intent's class is checked; getNextStartedActivity takes the intent, and the
        // screen is not launched.
        assertEquals(DeviceAddDoingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 9: power from the list ----

    @Test
    public void powerButtonTurnsLampOnAndOffAndPushEndsWait() throws Exception {
        lampId = addLamp("AKL-1");
        openList(ann, 1);
        View power = list().getChildAt(0).findViewById(R.id.iv_btn_power);
        click(power);
        // The row shows On before any push arrives, and the cloud already holds "on".
        waitUntil(() -> row(0).endsWith(" On"));
        assertEquals("on", lampNow().getString("onoff"));
        deliverPushes(ann.getInt("id"));
        // 6000 ms passes the five-second wait; with the push delivered first, the row stays On
        // instead of turning Offline.
        idleFor(6000);
        assertEquals("Lamp " + lampId + " On", row(0));

        click(power);
        waitUntil(() -> row(0).endsWith(" Off"));
        assertEquals("off", lampNow().getString("onoff"));
        deliverPushes(ann.getInt("id"));
        idleFor(6000);
        assertEquals("Lamp " + lampId + " Off", row(0));

        // Another phone turns it on: the push updates the row.
        asAnn("conoff", "onoff", "on");
        // The change comes from a direct conoff with no tap on this phone, so the row updates as
        // soon as the push is handed over.
        deliverPushes(ann.getInt("id"));
        assertEquals("Lamp " + lampId + " On", row(0));
    }

    @Test
    public void withoutPushLastTappedRowShowsOfflineAfterFiveSeconds() throws Exception {
        addLamp("AKL-1");
        lampId = addLamp("AKL-2");
        openList(ann, 2);
        click(list().getChildAt(0).findViewById(R.id.iv_btn_power));
        waitUntil(() -> row(0).endsWith(" On"));
        click(list().getChildAt(1).findViewById(R.id.iv_btn_power));
        waitUntil(() -> row(1).endsWith(" On"));
        // No pushes are delivered here. At 4 s after the second tap the row is still On; at 5 s it
        // shows Offline. Only row 1, the last tapped, is checked.
        idleFor(4000);
        assertEquals("Lamp " + lampId + " On", row(1));
        idleFor(1000);
        assertEquals("Lamp " + lampId + " Offline", row(1));
    }

    // ---- 10: lamp control ----

    @Test
    public void controlScreenTogglesPowerAndFollowsOtherPhone() throws Exception {
        lampId = addLamp("AKL-1");
        JSONObject bob = bob();
        openControl(ann);
        assertEquals("Lamp " + lampId, text(ripple, R.id.tv_top_navi_title));
        View lit = ripple.findViewById(R.id.rl_device_on_bg);
        // rl_device_on_bg is the lit background; it is hidden while the lamp is off.
        assertEquals(View.GONE, lit.getVisibility());

        click(ripple.findViewById(R.id.iv_center_image));
        // The screen lights at once on the tap, before the cloud is polled for "on".
        assertEquals(View.VISIBLE, lit.getVisibility());
        waitUntil(() -> lampNow().optString("onoff").equals("on"));
        deliverPushes(ann.getInt("id"));
        idleFor(2500);
        assertEquals(View.VISIBLE, lit.getVisibility());

        // Bob turns it off and dims it from his phone: Ann's screen follows after the 2 s wait.
        api("conoff", "id", bob.getInt("id"), "token", bob.getString("token"), "device_id", lampId, "onoff", "off");
        // Bob's calls go out through the raw api() with his own id and token. Only warm is sent,
        // so cool keeps its default 50.
        api("conwhite", "id", bob.getInt("id"), "token", bob.getString("token"), "device_id", lampId, "warmwhite", 10);
        deliverPushes(ann.getInt("id"));
        // The whites change as soon as the push is handed over, but the power change waits: still
        // lit at 1000 ms, gone by 2500 ms.
        assertEquals("10% 50% 10 50", whites(ripple));
        idleFor(1000);
        assertEquals(View.VISIBLE, lit.getVisibility());
        idleFor(1500);
        assertEquals(View.GONE, lit.getVisibility());
    }

    @Test
    public void pushWithoutPowerOrSceneLeavesPowerAndScenesWorking() throws Exception {
        lampId = addLamp("AKL-1");
        openControl(ann);
        // A hand-built push with only whites and no onoff or scene key, handed to the messaging
        // service on a worker thread.
        push(new JSONObject().put("api", "conwhite").put("device_id", lampId)
                .put("warmwhite", 10).put("coolwhite", 20).toString());
        idle();
        assertEquals("10% 20% 10 20", whites(ripple));
        // Power and scenes must still work after that partial push.
        click(ripple.findViewById(R.id.iv_center_image));
        idleFor(2500);
        assertEquals(View.VISIBLE, ripple.findViewById(R.id.rl_device_on_bg).getVisibility());
        waitUntil(() -> lampNow().optString("onoff").equals("on"));
        click(ripple.findViewById(R.id.iv_reading));
        waitUntil(() -> lampNow().optString("scene").equals("reading"));
    }

    @Test
    public void slidersAndScenesSetWhites() throws Exception {
        lampId = addLamp("AKL-1");
        openControl(ann);
        assertEquals("50% 50% 50 50", whites(ripple));
        drag(R.id.seek_bar_warm_white, 30);
        waitUntil(() -> lampNow().optInt("warmwhite") == 30);
        drag(R.id.seek_bar_cool_white, 70);
        waitUntil(() -> lampNow().optInt("coolwhite") == 70);

        // Scenes, the whites each should show, and the scene name the cloud stores, by index;
        // iv_party maps to "healing" and iv_noti to "notice".
        int[] scenes = {R.id.iv_sleeping, R.id.iv_reading, R.id.iv_party, R.id.iv_noti};
        String[] shown = {"20% 0% 20 0", "40% 100% 40 100", "70% 30% 70 30", "100% 100% 100 100"};
        String[] names = {"sleeping", "reading", "healing", "notice"};
        for (int i = 0; i < scenes.length; i++) {
            click(ripple.findViewById(scenes[i]));
            // Copied to an effectively final local so the lambda can capture it.
            String expected = shown[i];
            waitUntil(() -> whites(ripple).equals(expected));
            assertEquals(names[i], lampNow().getString("scene"));
        }
    }

    @Test
    public void offlineReplyClosesControlScreen() throws Exception {
        lampId = addLamp("AKL-1");
        openControl(ann);
        // The cloud marks the lamp offline after the screen opened; the next drag's reply is
        // expected to finish the screen.
        cloud.setOnline(lampId, false);
        drag(R.id.seek_bar_warm_white, 30);
        waitUntil(ripple::isFinishing);
    }

    // ---- 11: lamp info ----

    @Test
    public void infoShowsLampAndRenameReachesControlTitle() throws Exception {
        lampId = addLamp(LAMP_SERIAL);
        DeviceInfoActivity info = openInfo(ann);
        assertEquals("Lamp " + lampId, text(info, R.id.tv_device_name));
        assertEquals("ann@example.com", text(info, R.id.tv_user_id));
        assertEquals(LAMP_SERIAL, text(info, R.id.tv_serial_no));
        assertEquals("V" + LAMP_FW, text(info, R.id.tv_firmware_ver));

        click(info.findViewById(R.id.tv_device_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_name)).setText(" Desk ");
        click(dialog.findViewById(R.id.tv_btn_confirm));
        waitUntil(() -> text(info, R.id.tv_device_name).equals("Desk"));
        assertEquals("Desk", lampNow().getString("device_nick"));

        click(info.findViewById(R.id.iv_back_btn));
        assertTrue(info.isFinishing());
        // The info screen's result is handed to the control screen by hand; after that its title
        // shows the new name.
        shadowOf(ripple).receiveResult(info.getIntent(), shadowOf(info).getResultCode(),
                shadowOf(info).getResultIntent());
        assertEquals("Desk", text(ripple, R.id.tv_top_navi_title));
    }

    @Test
    public void deleteAfterConfirmResetsSensorLampAndLeavesList() throws Exception {
        lampId = addLamp("AKL-1");
        int other = addLamp("AKL-2");
        openList(ann, 2);
        // The first lamp added, lampId, is the sensor lamp here.
        assertEquals(lampId, sensorLamp());
        click(list().getChildAt(0));
        ripple = (DeviceRippleActivity) follow(main);
        click(ripple.findViewById(R.id.iv_menu_btn));
        DeviceInfoActivity info = (DeviceInfoActivity) follow(ripple);

        click(info.findViewById(R.id.tv_btn_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(info::isFinishing);
        // Deleting finishes the list and control screens as well, and resets the stored sensor
        // lamp to 0.
        assertTrue(main.isFinishing() && ripple.isFinishing());
        assertEquals(0, sensorLamp());

        // The info screen starts a new MainActivity; follow destroys the three finishing screens
        // first.
        main = (MainActivity) follow(info);
        waitUntil(() -> list() != null && list().getChildCount() == 1);
        assertEquals("Lamp " + other + " Off", row(0));
    }

    @Test
    public void upgradeShowsNewVersionWhenPushArrives() throws Exception {
        lampId = addLamp("AKL-1");
        DeviceInfoActivity info = openInfo(ann);
        View upgrade = info.findViewById(R.id.tv_upgrade_btn);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        click(upgrade);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        deliverPushes(ann.getInt("id"));
        assertEquals("V1.1.0", text(info, R.id.tv_firmware_ver));
        assertEquals(View.GONE, upgrade.getVisibility());
        assertFalse(progress.isShowing());
        assertEquals(info.getString(R.string.msg_upgrade_success), latestMessage());
    }

    @Test
    public void upgradeWithoutPushFails() throws Exception {
        lampId = addLamp("AKL-1");
        DeviceInfoActivity info = openInfo(ann);
        // The upgrade wait sleeps 100 x 1.8 s; its thread is woken at once, as if 180 s had passed.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            t.start();
            t.interrupt();
        });
        click(info.findViewById(R.id.tv_upgrade_btn));
        waitUntil(() -> latestMessage().equals(info.getString(R.string.msg_upgrade_fail)));
    }

    @Test
    public void sharedUserSeesNoUpgradeButton() throws Exception {
        lampId = addLamp("AKL-1");
        // bob() shares lampId, so it must run after addLamp. The info screen still shows the
        // owner's email, and the upgrade button is hidden for Bob.
        DeviceInfoActivity info = openInfo(bob());
        assertEquals("ann@example.com", text(info, R.id.tv_user_id));
        assertEquals(View.GONE, info.findViewById(R.id.tv_upgrade_btn).getVisibility());
    }
}
