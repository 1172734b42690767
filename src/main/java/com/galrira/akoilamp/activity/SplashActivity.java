/*
 * Shows a splash image for one second, then opens the login screen if Pref holds no user id, or
 * the main screen otherwise, and finishes itself either way. The id is read once in onCreate,
 * before the delay, so a value stored during that second is not seen.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.utils.Pref;

public class SplashActivity extends BaseActivity {


    Intent intent;
    Context mContext;
    Pref mPref;
    LinearLayout ll_splash;
    /**
     * Delay in milliseconds before the next screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;

        mPref = new Pref(mContext);
        // -1 is the default when pref_id was never stored; RegisterDoneActivity stores it after a
        // successful login.
        final int id = mPref.getValue("pref_id", -1);
        ll_splash = findViewById(R.id.ll_splash);
        ll_splash.setBackground(BaseApplication.resizeDrawable(mContext, R.drawable.splash));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Without a stored id go to login, otherwise to the main screen. */
                intent = null;
                if (id == -1) {
                    intent = new Intent(SplashActivity.this,
                            MainLoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
