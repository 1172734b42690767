/*
 * Drives the app's main screen under Robolectric and checks each bottom tab, the profile tab's
 * rename and about screen, the settings screen's password change, and logout. The AppTestBase
 * helpers create an account, store its login, launch activities, click, follow the next started
 * activity and wait for asynchronous loads. api and prostate then read back what the backend
 * holds, so each screen action is checked against the account's stored state and not only against
 * what the screen shows. The tests read the preferences through Pref; the logout test expects them
 * to be empty afterwards.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrira.akoilamp.activity.DeviceAddDoingActivity;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.MainLoginActivity;
import com.galrira.akoilamp.activity.ProfileSettingActivity;
import com.galrira.akoilamp.activity.ProfileSharingAddDoingActivity;
import com.galrira.akoilamp.activity.TimerAddDoingActivity;
import com.galrira.akoilamp.fragment.DevicesFragment;
import com.galrira.akoilamp.fragment.ProfileFragment;
import com.galrira.akoilamp.fragment.ProfileSharingFragment;
import com.galrira.akoilamp.fragment.TimerFragment;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The main screen's tabs, profile, settings (change password, logout). */
public class ProfileTest extends AppTestBase {

    /**
     * The four bottom-bar labels; tab walks all of them, so a tap must highlight its own label and
     * leave the other three grey.
     */
    private static final int[] LABELS = {R.id.tv_tab_devices, R.id.tv_tab_sensor, R.id.tv_tab_timer, R.id.tv_tab_profile};
    /**
     * Reads the same preferences the app writes, so tests can pick up the stored id and token
     * after login or a password change.
     */
    private final Pref pref = new Pref(RuntimeEnvironment.getApplication());

    /**
     * Class of the fragment now in the fragment box; if no fragment is attached, findFragmentById
     * gives null and getClass throws a NullPointerException.
     */
    private static Class<?> shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_box).getClass();
    }

    /** Taps a tab; checks its fragment, that only its label is highlighted, and the plus target. */
    private static void tab(MainActivity main, int tab, int label, Class<?> fragment, Class<?> plus) {
        click(main.findViewById(tab));
        assertEquals(fragment, shown(main));
        // Expected colour for each label: bright blue only for the tapped tab's label, text grey
        // for the rest.
        for (int l : LABELS) {
            int colour = l == label ? R.color.color_bright_blue : R.color.color_text_grey;
            assertEquals(ContextCompat.getColor(main, colour), ((TextView) main.findViewById(l)).getCurrentTextColor());
        }
        View plusBtn = main.findViewById(R.id.iv_plus_btn);
        // A null plus target means the tab has no plus action: its button must be INVISIBLE, not
        // GONE, and it is not clicked.
        if (plus == null) {
            assertEquals(View.INVISIBLE, plusBtn.getVisibility());
            return;
        }
        click(plusBtn);
        // getNextStartedActivity removes the intent it returns, so each tab check sees only the
        // start that its own plus button caused.
        assertEquals(plus.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in, opens the main screen and its profile tab, and waits for the profile to load. */
    private MainActivity profileTab(String user) throws Exception {
        // Creates the account with password pw1 and stores its login before MainActivity is
        // launched.
        storeLogin(account(user, "pw1"));
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.ll_tab_profile));
        // The profile loads asynchronously; the id field showing the address marks the load as
        // finished, and the name checks that follow depend on it.
        waitUntil(() -> text(main, R.id.tv_user_id).equals(user));
        return main;
    }

    /**
     * Calls prostate for the stored user id with the given token, sending -1 if no id is stored;
     * tests read user_nick and the return code from the answer.
     */
    private JSONObject prostate(String token) throws Exception {
        return api("prostate", "id", pref.getValue(PrefConstants.PK_ID, -1), "token", token);
    }

    @Test
    public void mainScreenTabsSwapFragmentsAndPlusTargets() throws Exception {
        storeLogin(account("me@example.com", "pw1"));
        MainActivity main = launch(MainActivity.class);
        // The main screen starts on the devices tab; the four tab calls visit each tab in turn and
        // end on devices again.
        assertEquals(DevicesFragment.class, shown(main));
        tab(main, R.id.ll_tab_sensor, R.id.tv_tab_sensor, ProfileSharingFragment.class, ProfileSharingAddDoingActivity.class);
        tab(main, R.id.ll_tab_timer, R.id.tv_tab_timer, TimerFragment.class, TimerAddDoingActivity.class);
        tab(main, R.id.ll_tab_profile, R.id.tv_tab_profile, ProfileFragment.class, null);
        tab(main, R.id.ll_tab_devices, R.id.tv_tab_devices, DevicesFragment.class, DeviceAddDoingActivity.class);
        // A launch extra picks the starting tab: checkTimer opens on the timer fragment and
        // checkSensor on the sharing fragment instead of devices.
        Intent timer = new Intent(main, MainActivity.class).putExtra("checkTimer", "1");
        assertEquals(TimerFragment.class, shown(launch(MainActivity.class, timer)));
        Intent sharing = new Intent(main, MainActivity.class).putExtra("checkSensor", "1");
        assertEquals(ProfileSharingFragment.class, shown(launch(MainActivity.class, sharing)));
    }

    @Test
    public void profileShowsNameAndIdRenamesAndShowsAbout() throws Exception {
        MainActivity main = profileTab("me@example.com");
        assertEquals("me@example.com", text(main, R.id.tv_user_name));
        // The floating button opens the rename dialog; its text field is et_device_name even on
        // the profile screen.
        click(main.findViewById(R.id.iv_fab));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_device_name)).setText("Desk");
        click(dialog.findViewById(R.id.tv_btn_confirm));
        // The new name shows only after the request returns, so the test waits before asking
        // prostate what nick is now stored.
        waitUntil(() -> text(main, R.id.tv_user_name).equals("Desk"));
        assertEquals("Desk", prostate(pref.getValue(PrefConstants.PK_TOKEN, "")).getString("user_nick"));
        // The about screen must show version 2.01, and tapping its homepage must start an
        // ACTION_VIEW intent.
        click(main.findViewById(R.id.rl_about_box));
        Activity about = follow(main);
        assertEquals("2.01", text(about, R.id.tv_app_version));
        about.findViewById(R.id.tv_homepage).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void changePasswordIssuesNewTokenAndOldOneIsRefused() throws Exception {
        MainActivity main = profileTab("me@example.com");
        // Kept from before the change so the test can show afterwards that this token no longer
        // works.
        String oldToken = pref.getValue(PrefConstants.PK_TOKEN, "");
        click(main.findViewById(R.id.rl_setting_box));
        Activity setting = follow(main);
        assertEquals("me@example.com", text(setting, R.id.tv_user_name));
        assertEquals("me@example.com", text(setting, R.id.tv_user_id));
        assertEquals("Korea", text(setting, R.id.tv_location_result));
        click(setting.findViewById(R.id.rl_change_password));
        Activity change = follow(setting);
        enterWrongCodeThenRight(change, "me@example.com", "new1");
        click(change.findViewById(R.id.tv_btn_confirm));
        // Confirming the new password returns to MainActivity and leaves a new token in the
        // preferences.
        assertEquals(MainActivity.class, follow(change).getClass());
        String newToken = pref.getValue(PrefConstants.PK_TOKEN, "");
        // The new token must give return 0 and the old one anything else, and login with new1 must
        // succeed, so the change is checked on the backend and not only in the app.
        assertEquals(0, prostate(newToken).getInt("return"));
        assertNotEquals(0, prostate(oldToken).getInt("return"));
        assertEquals(0, api("login", "user", "me@example.com", "password", "new1").getInt("return"));
    }

    @Test
    public void logoutAfterConfirmingClearsPreferencesAndOpensEntryScreen() throws Exception {
        JSONObject me = account("me@example.com", "pw1");
        storeLogin(me);
        // A stored region is added too, so the emptiness check below covers it as well as the
        // login keys.
        pref.put(PrefConstants.PK_REGION_SELECTED, "{\"region_id\":1,\"national\":\"Korea\",\"code\":\"82\"}");
        ProfileSettingActivity setting = launch(ProfileSettingActivity.class);
        click(setting.findViewById(R.id.tv_btn_logout));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainLoginActivity.class, follow(setting).getClass());
        // Logout must both open MainLoginActivity and finish the settings screen.
        assertTrue(setting.isFinishing());
        // Every key in the PREF preferences file, region included, must be gone.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).getAll().isEmpty());
        // The token issued when the account was created must now be refused by prostate.
        assertNotEquals(0, api("prostate", "id", me.getInt("id"), "token", me.getString("token")).getInt("return"));
    }
}
