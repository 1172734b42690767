package com.galrira.akoilamp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galrira.akoilamp.fcm.MyFirebaseMessagingService;
import com.galrira.akoilamp.fcm.OnFCMListener;
import com.galrira.akoilamp.utils.MyLog;

/**
 * Every activity should extend this so it registers in BaseApplication.activities until it is
 * destroyed, and becomes the current FCM listener whenever it resumes.
 */
public class BaseActivity extends AppCompatActivity implements OnFCMListener {

    protected static String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.activities.add(this);   // 어플 종료 시 액티비티를 종료하기 위해 - BaseActivity 를 상속 하도록
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one listener is held; the activity or fragment resumed last takes messages.
        MyFirebaseMessagingService.setOnFcmListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.activities.remove(this);
    }

    /**
     * Finishes every registered activity, then empties the list so finished activities are not
     * kept referenced.
     */
    public static void finishAllActivity() {

        for (int i = 0; i < BaseApplication.activities.size(); i++) {
            BaseApplication.activities.get(i).finish();
        }
        BaseApplication.activities.clear();
    }

    public String setTag(AppCompatActivity activity) {
        return activity.getLocalClassName();
    }

    @Override
    public void onReceiveMsg(String msg) {
        MyLog.log(TAG, "BaseActivity onReceiveMsg: " + msg);
    }


}
