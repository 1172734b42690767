package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrira.akoilamp.fcm.MyFirebaseMessagingService;
import com.galrira.akoilamp.fragment.DevicesFragment;
import com.galrira.akoilamp.fragment.ProfileFragment;
import com.galrira.akoilamp.fragment.ProfileSharingFragment;
import com.galrira.akoilamp.fragment.TimerFragment;
import com.galrira.akoilamp.utils.Pref;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.CloudStandIn;
import standin.LampStandIn;

/**
 * Starts the cloud and lamp stand-ins on 127.0.0.1 for each test, points the app at them, and
 * drives screens the way a user and the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String LAMP_SERIAL = "AKL-100234";
    protected static final String LAMP_FW = "1.0.0";

    protected CloudStandIn cloud;
    protected LampStandIn lamp;
    private final List<ActivityController<? extends Activity>> alive = new ArrayList<>();
    /** The app's background tasks started, and those not yet done; they still run on real threads. */
    protected final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Before
    public void startStandIns() throws Exception {
        cloud = new CloudStandIn(0);
        cloud.start();
        lamp = new LampStandIn(0, LAMP_SERIAL, LAMP_FW);
        lamp.start();
        System.setProperty("akoilamp.server", cloud.url());
        System.setProperty("akoilamp.lamp", lamp.url());
        System.setProperty("akoilamp.ping", "127.0.0.1");
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            started.incrementAndGet();
            inFlight.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
        BaseApplication.activities.clear();
        MyFirebaseMessagingService.setOnFcmListener(null);
        // The tab fragments are kept in static fields; a new app gets new ones.
        for (Class<?> fragment : new Class<?>[]{DevicesFragment.class, ProfileSharingFragment.class,
                TimerFragment.class, ProfileFragment.class}) {
            ReflectionHelpers.setStaticField(fragment, "mFragment", null);
        }
        // Granted, so the main screen's permission request is not the next activity started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopStandIns() {
        destroy(false);
        pool.shutdownNow();
        cloud.stop();
        lamp.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while replies arrive on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits until every background task the app started has run and been handled. */
    protected void settle() {
        waitUntil(() -> inFlight.get() == 0);
        idle();
    }

    /** Clicks as a user does: past OnSingleClickListener's double-click guard. */
    protected static void click(View view) {
        idleFor(700);
        view.performClick();
        idle();
    }

    /** Presses a button of the dialog in front (the support library's AlertDialog). */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The rows a screen's list (recycler_box) shows, once laid out. */
    protected static List<View> rows(Activity activity) {
        idleFor(50);
        RecyclerView list = activity.findViewById(R.id.recycler_box);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        alive.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Destroys the screens that finished (or all), as the system does. */
    protected void destroy(boolean onlyFinishing) {
        for (int i = alive.size() - 1; i >= 0; i--) {
            if (!onlyFinishing || alive.get(i).get().isFinishing()) {
                alive.remove(i).pause().stop().destroy();
            }
        }
    }

    /**
     * Waits for the activity to start another one, then, the finished screens destroyed, starts
     * it as the system would.
     */
    protected Activity follow(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        destroy(true);
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A code screen's countdown, from screens that open sets counting: one left early stops
     * counting and leaves the app's list; one whose main thread lags behind the ticks still ends
     * with the time-out dialog, which closes it. The counter is set near its end, not waited out.
     */
    protected void assertCountdown(Supplier<Activity> open, String counter) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Activity left = open.get();
        idle();
        ReflectionHelpers.setField(left, counter, 2);
        click(left.findViewById(R.id.iv_back_btn));
        destroy(true);
        assertFalse(BaseApplication.activities.contains(left));
        Thread.sleep(100);
        idle();
        int atLeave = ReflectionHelpers.getField(left, counter);
        for (int i = 0; i < 4; i++) {
            Thread.sleep(700);
            idle();
        }
        assertEquals(atLeave, (int) ReflectionHelpers.getField(left, counter));

        Activity screen = open.get();
        idle();
        ReflectionHelpers.setField(screen, counter, 2);
        Thread.sleep(3500);    // the ticks' decrements wait for the main thread, then pass 0 at once
        idle();
        Thread.sleep(1200);
        idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /**
     * On a code screen: the new password twice and a code other than the one sent to user, then
     * Confirm; the refusal shows the error message. The code sent is then typed in.
     */
    protected void enterWrongCodeThenRight(Activity screen, String user, String password) {
        String code = cloud.lastCode(user);
        type(screen, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.et_new_password, password);
        type(screen, R.id.et_confirm_password, password);
        click(screen.findViewById(R.id.tv_btn_confirm));
        settle();
        assertEquals(screen.getString(R.string.error_msg_99), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_verification_code, code);
    }

    /** Posts straight to the cloud stand-in, for a test's own set-up. */
    protected JSONObject api(String api, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject().put("api", api);
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(cloud.url() + "/prod/api").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Posts to the cloud stand-in as that user. */
    protected JSONObject as(JSONObject user, String api, Object... keyValues) throws Exception {
        Object[] all = new Object[keyValues.length + 4];
        all[0] = "id";
        all[1] = user.getInt("id");
        all[2] = "token";
        all[3] = user.getString("token");
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        return api(api, all);
    }

    /** Registers an account through the stand-in; returns its id and token. */
    protected JSONObject account(String user, String password) throws Exception {
        api("lognew", "region_id", 1, "user", user, "phone_type", "android", "push_key", "test");
        JSONObject reply = api("logconf", "region_id", 1, "user", user,
                "verify_code", cloud.lastCode(user), "password", password);
        assertNotNull(reply.opt("token"));
        return reply;
    }

    /** Stores an account as the app does after login, so screens start logged in. */
    protected static void storeLogin(JSONObject account) throws Exception {
        Pref pref = new Pref(RuntimeEnvironment.getApplication());
        pref.put(PrefConstants.PK_ID, account.getInt("id"));
        pref.put(PrefConstants.PK_TOKEN, account.getString("token"));
    }

    /** Plays Firebase: hands the user's pending pushes to the app's messaging service. */
    protected void deliverPushes(int userId) throws Exception {
        for (String text : cloud.takePushes(userId)) {
            push(text);
        }
        idle();
    }

    /** Plays Firebase for one push: the messaging service gets it on a worker thread. */
    protected static void push(String text) throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread worker = new Thread(() ->
                service.onMessageReceived(new RemoteMessage(Collections.singletonMap("default", text))));
        worker.start();
        worker.join();
    }
}
