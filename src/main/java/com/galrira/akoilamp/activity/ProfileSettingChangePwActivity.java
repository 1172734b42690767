/*
 * Runs the password reset screen for the user identifier passed in the "userfull" extra. It shows
 * that identifier, counts down a time limit, and on confirm sends the verification code and new
 * password to the profile server. A java.util.Timer thread ticks once a second and posts each
 * decrement of counter300 or counter180 to the UI thread, then checks that counter itself. At zero
 * it cancels the timer and posts the time-out dialog through a main-looper Handler. reqProConf
 * validates the three fields in a fixed order before building the request, and a successful reply
 * replaces the stored id and token and starts MainActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingChangePwActivity extends BaseActivity {

    private static final String TAG = ProfileSettingChangePwActivity.class.getSimpleName();
    Context mContext;

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_user_id, tv_sec_timer, tv_btn_confirm;
    EditText et_verification_code, et_new_password, et_confirm_password;
    String userfull, verificationCode, newPassword, confirmPassword;
    /**
     * Written only by the two tick runnables on the UI thread and read by the timer thread, hence
     * volatile. Only one of the pair is used on a given screen, picked by whether userfull passes
     * isValidEmail.
     */
    volatile int counter180 = 180, counter300 = 300;
    /**
     * Created in startTimer only when an identifier is shown, so it stays null otherwise;
     * onDestroy checks for that.
     */
    Timer timer;

    Pref mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting_change_pw);
        mContext = this;

        // Views must be bound before backBtnEvent, setText and startTimer below, which all use
        // them.
        setFindViewById();
        mPref = new Pref(mContext);
        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // The same string is displayed and decides the time limit. If the extra is missing,
        // setText(null) leaves the view empty and startTimer schedules nothing, so the screen then
        // has no time limit.
        userfull = getIntent().getStringExtra("userfull");
        tv_user_id.setText(userfull);


        //입력 제한 타이머 (이메일 300초, 전화번호 180초), 시간이 끝나면 안내 후 화면을 닫는다.
        startTimer();

        tv_btn_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqProConf();
            }
        });

    }

    /**
     * Starts the countdown only when the identifier view has text. Worked example for a phone
     * number: the first tick runs at once, shows 180 and sets the counter to 179. After the 180th
     * tick the display has reached 1 and the counter is 0, so that tick's check or the next one
     * cancels the timer and opens the dialog, about three minutes after opening.
     */
    private void startTimer() {
        if (tv_user_id.getText().toString().length() > 0) {
            timer = new Timer();


            //Count every 1 second (1초 마다 카운트 변경)
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // userfull does not change after onCreate, so every tick takes the same
                    // branch.
                    if (BaseApplication.isValidEmail(userfull)) {        //email role
                        // The decrement is posted to the UI thread, so the check below can still
                        // see the value from before this tick's post ran, or one already past 0
                        // when several posts ran at once. Expiry may therefore be noticed one
                        // period late, but not missed.
                        timerMethod300();    //call timer method

                        if (counter300 <= 0) {    //if we reach 0 inform the user (0 이후 처리)
                            // Cancelling stops further runs of this task, so this timer leads to a
                            // single showDialogs call.
                            timer.cancel();    //cancel the timer

                            showDialogs();
                        }

                    } else {    //cellphone number role
                        timerMethod180();    //call timer method

                        if (counter180 <= 0) {    //if we reach 0 inform the user (0 이후 처리)
                            timer.cancel();    //cancel the timer

                            showDialogs();
                        }
                    }

                }
            };

            //Set how long before to start calling the TimerTask (in milliseconds)
            long delay = 0;
            //Set the amount of time between each execution (in milliseconds)
            long period = 1000;
            timer.schedule(timerTask, delay, period);
        }
    }

    /**
     * The timer task runs on the Timer's own thread, so the dialog is posted to the main looper
     * with no delay instead of being built there. Only the positive button closes the screen;
     * otherwise it stays open with the timer already cancelled.
     */
    private void showDialogs() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.showDialog(mContext, null, getString(R.string.toast_over_input_time), "확인", null, new DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean positive) {
                        if (positive) {
                            finish();
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Checks run in order: the trimmed code must be exactly 6 characters, both password fields
     * non-empty, then equal. The first failing check picks the toast and nothing is sent; for
     * example "12345" with matching passwords shows toast_enter_verify_code.
     */
    private void reqProConf() {
        verificationCode = et_verification_code.getText().toString().trim();
        newPassword = et_new_password.getText().toString().trim();
        confirmPassword = et_confirm_password.getText().toString().trim();

        if (verificationCode.length() == 6) {
            if (newPassword.length() > 0 && confirmPassword.length() > 0) {
                if (newPassword.equals(confirmPassword)) {
                    // Request body: api name "proconf", the stored id and token, the code, and the
                    // confirmed password, which equals newPassword once this branch is reached.
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("api", "proconf");
                        jobj.put("id", BaseApplication.getPrefId(mPref));
                        jobj.put("token", BaseApplication.getPrefToken(mPref));

                        jobj.put("verify_code", verificationCode);
                        jobj.put("password", confirmPassword);

                        //b. serverUrl 데이터 설정
                        String serverUrl = "https://api.service.example/prod/profile";

                        //a. new Object() 객체 생성
                        SendPostAsyncTask sendPostAsyncTask =
                                new SendPostAsyncTask(mContext, serverUrl, jobj, new CustomCallback() {
                                    @Override
                                    public void completionHandler(boolean isSuccess, JSONObject response) {
                                        // A reply without "return", or a status-0 reply without
                                        // "id" or "token", raises JSONException, which is only
                                        // logged, so the user sees no message in that case.
                                        try {
                                            MyLog.log(TAG, response.toString());
                                            int status = response.getInt("return");
                                            MyLog.log(TAG, "status: " + status);
                                            // On return 0 the server issues a new id and token,
                                            // which replace the stored ones before navigating. Any
                                            // other status, or no reply, is shown as an error
                                            // message.
                                            if (status == 0) {
                                                mPref.put("pref_id", response.getInt("id"));
                                                mPref.put("pref_token", response.getString("token"));

                                                Intent intent = new Intent(mContext, MainActivity.class);
                                                finishAllActivity();
                                                startActivity(intent);

                                            } else {
                                                Toast.makeText(mContext, ErrorMsg.getErrorMsg(mContext, status), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            MyLog.log(TAG, "JSONException:reqLogConf: " + e.toString());
                                        } catch (Exception e) {
                                            MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                            Toast.makeText(mContext, R.string.error_msg_99, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        // Runs on the shared thread pool rather than the default serial executor,
                        // so it does not wait behind other AsyncTasks.
                        sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        // Reached only if building or starting the request throws; it is logged
                        // and nothing is sent.
                        MyLog.log(TAG, "Exception:reqLogConf: " + e.toString());
                    }

                } else {
                    Toast.makeText(mContext, R.string.toast_different_password, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, R.string.toast_enter_verify_code, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the timer thread; runOnUiThread queues Timer_Tick180 for the UI thread because
     * it updates tv_sec_timer.
     */
    private void timerMethod180() {
        this.runOnUiThread(Timer_Tick180);
    }

    /**
     * Shows the current value with the R.string.sec suffix before decrementing, so the label is
     * one ahead of the counter: it reads 180 while the counter is already 179.
     */
    private Runnable Timer_Tick180 = new Runnable() {
        public void run() {
            tv_sec_timer.setText(counter180 + getResources().getString(R.string.sec));
            counter180--;
        }
    };


    private void timerMethod300() {
        this.runOnUiThread(Timer_Tick300);
    }

    /**
     * Same as Timer_Tick180 for the email limit, so the label counts from 300 down to 1.
     */
    private Runnable Timer_Tick300 = new Runnable() {
        public void run() {
            tv_sec_timer.setText(counter300 + getResources().getString(R.string.sec));
            counter300--;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so no time-out dialog comes after it is left.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the content view set there.
     */
    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_sec_timer = (TextView) findViewById(R.id.tv_sec_timer);

        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

        tv_btn_confirm = (TextView) findViewById(R.id.tv_btn_confirm);
    }
}
