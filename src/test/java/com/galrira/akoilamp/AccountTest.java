/*
 * Drives the account screens through Robolectric using helpers inherited from AppTestBase for
 * launching, clicking, typing, following started activities and calling the server API. The tests
 * check which screen opens next, which toast appears, what Pref holds and what the server reports
 * for the account. storeRegion writes a region so register and login get past the region check.
 * assertLoggedIn confirms that MainActivity opened and that the server's "prostate" reply for the
 * stored id and token names the expected user. Tests that need an existing account create it with
 * account().
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galrira.akoilamp.activity.CountryChoiceActivity;
import com.galrira.akoilamp.activity.LoginActivity;
import com.galrira.akoilamp.activity.LoginPwDoingActivity;
import com.galrira.akoilamp.activity.LoginPwDoneActivity;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.MainLoginActivity;
import com.galrira.akoilamp.activity.ProfileSettingChangePwActivity;
import com.galrira.akoilamp.activity.RegisterDoingActivity;
import com.galrira.akoilamp.activity.RegisterDoneActivity;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The entry screen, region choice, register, login, forgotten password; the code screens' countdown. */
public class AccountTest extends AppTestBase {

    /**
     * Reads and writes the preferences of the Robolectric application the screens run in.
     */
    private final Pref pref = new Pref(RuntimeEnvironment.getApplication());

    private void storeRegion() {
        // Region 1 with calling code 82, written as the JSON string the region key holds.
        pref.put(PrefConstants.PK_REGION_SELECTED, "{\"region_id\":1,\"national\":\"Korea\",\"code\":\"82\"}");
    }

    /**
     * Used before checks that a click had no effect, such as no next screen, so the click's
     * follow-up work has had its chance to run first.
     */
    private void clickAndSettle(Activity a, int id) {
        click(a.findViewById(id));
        settle();
    }

    private static void assertToast(Activity a, int id) {
        // Compares the latest toast with the resource text, so it follows the current locale's
        // strings.
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private void assertLoggedIn(Activity main, String user) throws Exception {
        assertEquals(MainActivity.class, main.getClass());
        // Uses the id and token exactly as the screens stored them; a "return" of 0 and the
        // matching userfull show a working login was saved.
        JSONObject state = api("prostate", "id", pref.getValue(PrefConstants.PK_ID, -1),
                "token", pref.getValue(PrefConstants.PK_TOKEN, ""));
        assertEquals(0, state.getInt("return"));
        assertEquals(user, state.getString("userfull"));
    }

    @Test
    public void entryScreenOpensLoginAndRegister() {
        MainLoginActivity entry = launch(MainLoginActivity.class);
        click(entry.findViewById(R.id.tv_login_btn));
        assertEquals(LoginActivity.class, follow(entry).getClass());
        click(entry.findViewById(R.id.tv_register_btn));
        assertEquals(RegisterDoingActivity.class, follow(entry).getClass());
    }

    @Test
    public void regionChoiceListsFiltersReturnsAndPrefills() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login.findViewById(R.id.rl_region_box));
        // The request intent is kept before following so the chosen result can be handed back to
        // the login screen later.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        CountryChoiceActivity choice = (CountryChoiceActivity) follow(login);
        RecyclerView list = choice.findViewById(R.id.recycler_box);
        // The expected count comes from the server's own region list, so the check holds whatever
        // regions it serves.
        int all = api("logregion").getJSONArray("regions").length();
        waitUntil(() -> list.getAdapter().getItemCount() == all);
        type(choice, R.id.et_search_country, "jap");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the single filtered row finishes the choice screen with RESULT_OK and the
        // region's extras.
        click(list.getChildAt(0));
        Intent result = shadowOf(choice).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals("Japan +81", result.getStringExtra("result"));
        assertEquals(3, result.getIntExtra("region_id", -1));
        assertEquals("Japan", result.getStringExtra("national"));
        assertEquals("81", result.getStringExtra("code"));
        // Delivers the result as the system would, which makes the login screen show the chosen
        // region.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Japan +81", text(login, R.id.tv_region));
        // A freshly launched register screen shows the same region, so the choice outlives the
        // login screen.
        assertEquals("Japan +81", text(launch(RegisterDoingActivity.class), R.id.tv_region));
    }

    @Test
    public void registerOpensMainWithIdAndToken() throws Exception {
        storeRegion();
        RegisterDoingActivity doing = launch(RegisterDoingActivity.class);
        type(doing, R.id.et_phone_num_email, "new@example.com");
        click(doing.findViewById(R.id.tv_btn_next));
        Activity done = follow(doing);
        assertEquals("new@example.com", text(done, R.id.tv_user_id));
        // Uses the code the test server last sent to this address.
        type(done, R.id.et_verification_code, cloud.lastCode("new@example.com"));
        type(done, R.id.et_new_password, "secret1");
        type(done, R.id.et_confirm_password, "secret1");
        click(done.findViewById(R.id.tv_btn_confirm));
        assertLoggedIn(follow(done), "new@example.com");
    }

    @Test
    public void registerRefusesBadInput() throws Exception {
        // No region is stored yet in this test, so Next stops at the region toast before checking
        // the id.
        RegisterDoingActivity noRegion = launch(RegisterDoingActivity.class);
        type(noRegion, R.id.et_phone_num_email, "new@example.com");
        click(noRegion.findViewById(R.id.tv_btn_next));
        assertToast(noRegion, R.string.toast_enter_region);

        storeRegion();
        account("old@example.com", "pw1");
        RegisterDoingActivity doing = launch(RegisterDoingActivity.class);
        type(doing, R.id.et_phone_num_email, "not an id");
        click(doing.findViewById(R.id.tv_btn_next));
        assertToast(doing, R.string.toast_not_effective_format);
        type(doing, R.id.et_phone_num_email, "old@example.com");
        // An id that already has an account opens no next screen.
        clickAndSettle(doing, R.id.tv_btn_next);
        assertNull(shadowOf(doing).getNextStartedActivity());

        type(doing, R.id.et_phone_num_email, "new@example.com");
        click(doing.findViewById(R.id.tv_btn_next));
        RegisterDoneActivity done = (RegisterDoneActivity) follow(doing);
        enterWrongCodeThenRight(done, "new@example.com", "secret1");
        // Nothing has started yet, so the mismatched confirm password below is what the confirm
        // click meets.
        assertNull(shadowOf(done).getNextStartedActivity());
        type(done, R.id.et_confirm_password, "secret2");
        click(done.findViewById(R.id.tv_btn_confirm));
        assertToast(done, R.string.toast_different_password);
        assertFalse(done.isFinishing());
        // -1 is the default for a missing id, so no login was stored.
        assertEquals(-1, pref.getValue(PrefConstants.PK_ID, -1));
    }

    @Test
    public void loginStoresIdAndTokenAndOpensMain() throws Exception {
        account("me@example.com", "pw1");
        storeRegion();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num_email, "me@example.com");
        type(login, R.id.et_password, "pw1");
        click(login.findViewById(R.id.tv_btn_login));
        assertLoggedIn(follow(login), "me@example.com");
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        account("me@example.com", "pw1");
        storeRegion();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num_email, "me@example.com");
        settle();
        // The started count from before the click is compared afterwards, showing that an empty
        // password is refused without starting a task.
        long tasks = started.get();
        clickAndSettle(login, R.id.tv_btn_login);
        assertToast(login, R.string.toast_enter_password);
        assertEquals(tasks, started.get());
        type(login, R.id.et_password, "wrong");
        // A wrong password opens no screen, keeps the login screen open and stores no id.
        clickAndSettle(login, R.id.tv_btn_login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(-1, pref.getValue(PrefConstants.PK_ID, -1));
    }

    @Test
    public void forgottenPasswordSetsNewPasswordAndLogsIn() throws Exception {
        account("me@example.com", "old1");
        storeRegion();
        LoginActivity login = launch(LoginActivity.class);
        click(login.findViewById(R.id.tv_btn_forgot_pw));
        LoginPwDoingActivity doing = (LoginPwDoingActivity) follow(login);
        type(doing, R.id.et_phone_num_email, "me@example.com");
        click(doing.findViewById(R.id.tv_btn_next));
        LoginPwDoneActivity done = (LoginPwDoneActivity) follow(doing);
        enterWrongCodeThenRight(done, "me@example.com", "new1");
        click(done.findViewById(R.id.tv_btn_confirm));
        assertLoggedIn(follow(done), "me@example.com");
        // After the reset the server accepts the new password and refuses the old one.
        assertEquals(0, api("login", "user", "me@example.com", "password", "new1").getInt("return"));
        assertNotEquals(0, api("login", "user", "me@example.com", "password", "old1").getInt("return"));
    }

    @Test
    public void codeScreensTimeOutAndStopCountingWhenLeft() throws Exception {
        // Screens are launched through suppliers so assertCountdown can start each one itself. The
        // phone-number register screen is checked against "counter180", and the two e-mail screens
        // against "counter300".
        Intent phone = new Intent(RuntimeEnvironment.getApplication(), RegisterDoneActivity.class)
                .putExtra("user", "1012345678").putExtra("code", "82");
        assertCountdown(() -> launch(RegisterDoneActivity.class, phone), "counter180");
        Intent email = new Intent(RuntimeEnvironment.getApplication(), LoginPwDoneActivity.class)
                .putExtra("user", "me@example.com");
        assertCountdown(() -> launch(LoginPwDoneActivity.class, email), "counter300");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ProfileSettingChangePwActivity.class)
                .putExtra("userfull", "me@example.com");
        assertCountdown(() -> launch(ProfileSettingChangePwActivity.class, profile), "counter300");
    }
}
