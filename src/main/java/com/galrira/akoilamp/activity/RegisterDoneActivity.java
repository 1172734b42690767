/*
 * Confirms a six-digit verification code and a new password for the user id passed in the
 * launching Intent, and logs in when the server accepts them. onCreate reads the Intent extras,
 * shows the id (an e-mail as is, anything else prefixed with the country code) and starts a
 * once-a-second countdown. When the countdown expires, a dialog is shown that closes the screen.
 * The confirm button runs reqLogConf, which checks the fields and posts a logconf request. On
 * return 0 it saves id and token in Pref, finishes the other screens and opens MainActivity. The
 * isFinishServerCommunication flag keeps a second tap from sending another request while one is
 * pending.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.ErrorMsg;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterDoneActivity extends BaseActivity {
    private static final String TAG = RegisterDoneActivity.class.getSimpleName();
    Context mContext;
    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_user_id, tv_sec_timer, tv_btn_confirm;
    EditText et_verification_code, et_new_password, et_confirm_password;

    /**
     * Set to -1 when the Intent lacks the extra, and sent to the server unchanged either way.
     */
    int region_id;
    String verificationCode, newPassword, confirmPassword, num_email, national, nationalCode, userfull;


    Pref mPref;
    /**
     * Written on the UI thread by timerMethod180/timerMethod300 and read on the Timer thread; only
     * the counter matching the id type is used.
     */
    volatile int counter180 = 180, counter300 = 300;
    Timer timer;
    /**
     * True while no logconf request is in flight; cleared just before sending and set again at the
     * start of the callback.
     */
    boolean isFinishServerCommunication = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_done);

        mContext = this;

        setFindViewById();
        mPref = new Pref(mContext);
        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        region_id = getIntent().getIntExtra("region_id", -1);
        MyLog.log("RegisterDoneActivity", "onCreate: region_id: " + region_id);
        num_email = getIntent().getStringExtra("user");
        MyLog.log(TAG, "num_email: " + num_email);
        national = getIntent().getStringExtra("national");
        nationalCode = getIntent().getStringExtra("code");

        // For a non-e-mail the shown id joins code and number with a dash, e.g. code 1 and number
        // 5550100 show 1-5550100.
        if (BaseApplication.isValidEmail(num_email)) {
            tv_user_id.setText(num_email);
        } else {
            userfull = nationalCode + "-" + num_email;

            tv_user_id.setText(userfull);
        }

        // Must follow the setText calls above, because startTimer only creates a Timer when
        // tv_user_id already has text.
        startTimer();

        tv_btn_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                reqLogConf();
            }
        });

    }

    private void startTimer() {
        // With empty id text no Timer is created and timer stays null, which onDestroy checks for.
        if (tv_user_id.getText().toString().length() > 0) {
            timer = new Timer();
            // E-mail users get 300 seconds, phone users 180
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer thread, so the counter change is posted to
                    // the UI thread and may not have happened yet when the zero check below reads
                    // it, or several may have run at once and passed 0.
                    if (BaseApplication.isValidEmail(num_email)) {
                        timerMethod300();
                        if (counter300 <= 0) {

                            timer.cancel();
                            showDialogs();

                        }

                    } else {
                        timerMethod180();
                        if (counter180 <= 0) {
                            timer.cancel();
                            showDialogs();


                        }


                    }


                }
            };
            // The first run is immediate and later ones come every 1000 ms, so the label shows 300
            // (or 180) at once and reaches 1 after about 299 (or 179) seconds.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Called from the Timer thread; the zero-delay post to the main looper makes the dialog run on
     * the UI thread. Only the OK answer finishes the activity; otherwise the screen stays open
     * with the countdown stopped.
     */
    private void showDialogs() {


        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                BaseApplication.showDialog(mContext, null, getString(R.string.toast_over_input_time), "확인", null, new DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean isOk) {
                        if (isOk) {
                            finish();
                        }
                    }
                });
            }
        }, 0);

    }

    /**
     * Checks run in order and stop at the first failure with a toast: the trimmed code must be
     * exactly 6 characters (e.g. "12345" fails), then both passwords must be non-empty, then
     * equal. Digits are not checked.
     */
    private void reqLogConf() {

        verificationCode = et_verification_code.getText().toString().trim();

        newPassword = et_new_password.getText().toString().trim();
        confirmPassword = et_confirm_password.getText().toString().trim();

        if (verificationCode.length() != 6) {
            Toast.makeText(mContext, R.string.toast_enter_verify_code, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (newPassword.length() > 0 && confirmPassword.length() > 0) {
                // Matching passwords fall through to building the request below.
                if (newPassword.equals(confirmPassword)) {
                } else {
                    Toast.makeText(mContext, R.string.toast_different_password, Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                Toast.makeText(mContext, R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
                return;
            }
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "logconf");
            jsonObject.put("region_id", region_id);
            // The raw user value is sent, without the country-code prefix shown on screen.
            jsonObject.put("user", num_email);

            jsonObject.put("verify_code", verificationCode);
            // confirmPassword equals newPassword here, so either holds the chosen password.
            jsonObject.put("password", confirmPassword);
            // A tap while a request is pending does nothing and shows nothing.
            if (isFinishServerCommunication) {
                isFinishServerCommunication = false;
                new SendPostAsyncTask(mContext, "https://api.service.example/prod/login", jsonObject, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean result, JSONObject data) {

                        isFinishServerCommunication = true;
                        try {
                            // A null data object throws here and the catch shows an error; the
                            // flag has already been reset so the user can retry.
                            int status = data.getInt("return");

                            MyLog.log(TAG, "status: " + status);

                            // Any non-zero status shows its error message; the user stays on this
                            // screen.
                            if (status == 0) {
                                int id = data.getInt("id");
                                String token = data.getString("token");


                                // SplashActivity reads pref_id with a default of -1 to decide
                                // whether login is needed on the next start.
                                mPref.put("pref_id", id);
                                mPref.put("pref_token", token);


                                Intent intent = new Intent(mContext, MainActivity.class);
                                BaseActivity.finishAllActivity();
                                startActivity(intent);

                            } else {
                                Toast.makeText(mContext, ErrorMsg.getErrorMsg(mContext, status), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.error_msg_99, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so no time-out dialog comes after it is left.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Shows the current count and then decrements it, both on the UI thread, e.g. 180 is shown and
     * the counter becomes 179.
     */
    private void timerMethod180() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_sec_timer.setText(counter180 + getResources().getString(R.string.sec));
                counter180--;

            }
        });

    }

    /**
     * Same as timerMethod180 but for the 300-second e-mail count.
     */
    private void timerMethod300() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_sec_timer.setText(counter300 + getResources().getString(R.string.sec));
                counter300--;

            }
        });

    }


    /**
     * Must run after setContentView and before any view is used, as in onCreate.
     */
    private void setFindViewById() {

        rl_bg = findViewById(R.id.rl_bg);
        tv_top_navi_title = findViewById(R.id.tv_top_navi_title);
        iv_back_btn = findViewById(R.id.iv_back_btn);
        tv_user_id = findViewById(R.id.tv_user_id);
        tv_sec_timer = findViewById(R.id.tv_sec_timer);
        tv_btn_confirm = findViewById(R.id.tv_btn_confirm);

        et_verification_code = findViewById(R.id.et_verification_code);
        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
    }
}
