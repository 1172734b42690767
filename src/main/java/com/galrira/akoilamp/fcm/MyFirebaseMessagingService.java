/*
 * Turns each incoming Firebase data message into a system notification and also hands the same
 * text to one static listener. onMessageReceived takes the "default" data entry and passes it to
 * sendPushNotification. That method raises the shared counter BaseApplication.msgId and uses it as
 * the title suffix, the notification id and the PendingIntent request code, wakes the screen
 * briefly and posts the notification. Because mOnFCMListener is static, every service instance
 * reports to whichever listener was set last.
 */
package com.galrira.akoilamp.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.Pref;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Both fields are filled on first use. The builder is created anew for every message, so it
     * never carries settings over from a previous one.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * The value stays null until setOnFcmListener is called. The call in sendPushNotification is
     * wrapped in a try, so a null listener or an exception thrown by the listener is swallowed.
     */
    public static OnFCMListener mOnFCMListener;


    public static void setOnFcmListener(OnFCMListener onFCMListener){
        MyFirebaseMessagingService.mOnFCMListener = onFCMListener;
    }

    Pref mPref;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mPref = Pref.getMyPreferenceManager(MyFirebaseMessagingService.this);


        if (remoteMessage != null) {
            try {
                // A message with no "default" entry yields null, which is still posted as empty
                // notification text. Any exception thrown while handling the message is logged,
                // and the message is dropped.
                String message = remoteMessage.getData().get("default");

                sendPushNotification(message);

            } catch (Exception e) {
                MyLog.log(TAG, "remoteMessage data err: "+e.toString());
            }
        }
    }

    private void sendPushNotification(String message) {
        MyLog.log(TAG, "send noti message : " + message);
        String channelId = "channel_ID";
        String channelName = "channel_name";

        // The counter is raised before it is used, so each message gets a fresh id. For example,
        // msgId 4 becomes 5, giving the title "Akoi Lamp 5", notification id 5 and request code 5.
        // Earlier notifications are therefore kept rather than replaced, and their intents are not
        // merged.
        BaseApplication.msgId++;

        if(notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        int icon = R.mipmap.ic_launcher;
        // From Android O a notification needs an existing channel. The channel is created only the
        // first time, when the lookup returns null. After that the stored channel is reused, and
        // the settings below no longer apply to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("description");
                channel.enableVibration(true);
                // The first value is the delay before vibrating starts. The remaining values
                // alternate between on and off durations in milliseconds.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationManager.createNotificationChannel(channel);
            }

            // setLights makes the light flash on for 500 ms and off for 2000 ms. On Android O and
            // later, the channel's settings take precedence over the builder's defaults, priority
            // and lights.
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(icon)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentTitle("Akoi Lamp "+BaseApplication.msgId)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLights(173, 500, 2000)
                    .setPriority( Notification.PRIORITY_MAX);

        } else {
            // Before Android O there are no channels, so the builder is created without one and is
            // otherwise set up the same way.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentTitle("Akoi Lamp "+BaseApplication.msgId)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setLights(173, 500, 2000)
                    .setPriority( Notification.PRIORITY_MAX);

        }


        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken. The timed acquire
        // releases the lock by itself after 5000 ms, which is why there is no release call.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:com.galrira.akoilamp");
        //Release the lock after 5 seconds.
        wakeLock.acquire(5000);


        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an existing MainActivity is brought forward and anything
        // above it is closed, instead of a new copy being stacked. NEW_TASK is needed because the
        // activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, BaseApplication.msgId, intent, PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(BaseApplication.msgId, notificationBuilder.build());

        try{
            // The listener runs only after the notification has been posted, and it receives the
            // same raw text.
            mOnFCMListener.onReceiveMsg(message);
        }catch (Exception ignore){}

    }



    /**
     * Returns true unless this app's package is found in the foreground. After KitKat Watch, the
     * method looks for a foreground process whose package list holds this package. On older
     * versions it checks whether the top activity of the top task belongs to this package. Any
     * exception, for example an empty task list, leaves the result at true.
     */
    private boolean isAppInBackground() {
        boolean b = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try{
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcess : procInfos) {
                    if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : runningAppProcess.pkgList) {
                            if (activeProcess.equals(getPackageName())) {
                                b = false;
                            }
                        }
                    }
                }
            }else{
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(getPackageName())) {
                    b = false;
                }
            }

        }catch (Exception ignore){}

        return b;
    }


}
