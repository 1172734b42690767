/*
 * Checks the app's Firebase handling under Robolectric: a delivered push reaches the registered
 * FCM listener and posts a notification whose tap opens MainActivity; a token refresh is written
 * to the preferences; and a connectivity broadcast leads the app to send its own network-change
 * broadcast.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.fcm.MyFirebaseInstanceIDService;
import com.galrira.akoilamp.fcm.MyFirebaseMessagingService;
import com.galrira.akoilamp.network.NetworkChangeReceiver;
import com.galrira.akoilamp.utils.Pref;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * A push becomes a notification and reaches the screen in front; the token is kept; a
 * network change is rebroadcast.
 */
public class PushTest extends AppTestBase {

    @Test
    public void pushPostsNotificationAndReachesScreenInFront() throws Exception {
        JSONObject ann = account("ann@example.com", "pw1");
        // Adding a lamp to ann's account gives deliverPushes below something to deliver; the test
        // expects exactly one message, with api set to online.
        api("addlamp", "id", ann.getInt("id"), "token", ann.getString("token"),
                "serial_no", LAMP_SERIAL, "fw_version", LAMP_FW);
        List<String> received = new ArrayList<>();
        // The listener collects the raw message text, which the test later compares with the
        // notification body.
        MyFirebaseMessagingService.setOnFcmListener(received::add);

        deliverPushes(ann.getInt("id"));

        assertEquals(1, received.size());
        assertEquals("online", new JSONObject(received.get(0)).getString("api"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under BaseApplication.msgId, and the same id is expected
        // in the title, so both checks follow whatever value msgId holds.
        Notification n = shadowOf(nm).getNotification(BaseApplication.msgId);
        assertEquals("Akoi Lamp " + BaseApplication.msgId, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(received.get(0), n.extras.getString(Notification.EXTRA_TEXT));
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        // The tap intent must be an immutable PendingIntent that starts an activity, and that
        // activity must be MainActivity.
        assertTrue(tap.isActivity() && tap.isImmutable());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresToken() {
        // Robolectric creates the service and the refresh callback is called directly; the stored
        // PK_FCM_TOKEN must then equal what FirebaseInstanceId reports.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                new Pref(RuntimeEnvironment.getApplication()).getValue(PrefConstants.PK_FCM_TOKEN, ""));
    }

    @Test
    public void networkChangeIsRebroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs queued work so the receiver handles the broadcast before the app's sent broadcasts
        // are inspected.
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> NetworkChangeReceiver.EVENT_NETWORK_CHAGED.equals(i.getAction())));
    }
}
