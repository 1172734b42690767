/*
 * Finishes a password reset and signs the user in. onCreate reads the region id, user, national
 * and code passed from the reset request screen, shows the user id, and starts a one-second
 * countdown. The countdown is 300 seconds when the user is an email and 180 otherwise. The timer
 * thread posts each update to the UI thread; when the count runs out it cancels itself and shows a
 * dialog whose confirm button closes the screen. reqLogConf checks the code and the two passwords,
 * then posts a "logconf" request. On a zero "return" it stores the member id and token and opens
 * MainActivity.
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

// -- 비밀번호 변경하기 화면
public class LoginPwDoneActivity extends BaseActivity {
    private static final String TAG = "LoginPwDoneActivity";

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_user_id;
    TextView tv_sec_timer;
    EditText et_verification_code;
    EditText et_new_password;
    EditText et_confirm_password;
    TextView tv_btn_confirm;

    Context mContext;
    Pref mPref;

    /**
     * Both counters are volatile because the UI thread decrements them while the timer thread
     * reads them. Only one is used per screen, chosen by whether num_email is an email.
     */
    volatile int counter180 = 180;// 인증시간 타이머
    volatile int counter300 = 300;
    /**
     * Created only when a user id is shown; otherwise it stays null, which onDestroy checks for.
     */
    Timer timer;

    String num_email;
    String verificationCode;
    String newPassword;
    String confirmPassword;
    /**
     * Holds the displayed phone form of the id and is used only for the label.
     */
    String userfull;
    String national;
    String nationalCode;
    int region_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pw_done);
        mContext = this;
        setFindViewById();
        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // The extras come from the reset request screen. region_id falls back to -1 if missing,
        // and the string extras to null.
        region_id = getIntent().getIntExtra("region_id",-1);
        MyLog.log(TAG, "onCreate: region_id: " + region_id);
        num_email = getIntent().getStringExtra("user");
        national = getIntent().getStringExtra("national");
        nationalCode = getIntent().getStringExtra("code");

        // --  유저 아이디 설정
        // -- eamil 일 때
        if (BaseApplication.isValidEmail(num_email)) {
            tv_user_id.setText(num_email);
        }
        else // -- phone num 일 때
        {
            userfull = nationalCode + "-" + num_email;
            tv_user_id.setText(userfull);
        }

        // Called after the user id is set, because startTimer runs only when that label has text.
        startTimer();

        tv_btn_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqLogConf();
            }
        });
    }

    // -- 1초 마다 작동할 timer
    private void startTimer() {
        // -- user id 적혀 있을 때만 타이머 실행
        if (tv_user_id.getText().toString().length() > 0) {
            // The field is assigned before schedule, so the task's timer.cancel() finds it on
            // every tick.
            timer = new Timer();
            // With delay 0 and period 1000 ms, the first tick runs at once and shows the full
            // count, e.g. "300" plus the seconds text for an email. The email check repeats on
            // every tick, but num_email is set only in onCreate, so the same branch is taken
            // throughout.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // -- email 일 때
                    if (BaseApplication.isValidEmail(num_email)) {
                        timerMethod300();
                        // The counter is decremented in a posted runnable, so this check can read
                        // it before that runnable has run, or after several ran at once, and see 0
                        // one tick late or pass it; either way the count is over.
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
            }, 0, 1000);// -- 1초
        }
    }

    // 다이얼로그 표시할 메소드
    private void showDialogs() {
        // The timer thread cannot touch views, so the dialog is posted to the main looper. The
        // delay of 0 only queues it behind pending UI work.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 다이얼로그 실행
                BaseApplication.showDialog(mContext, null, getString(R.string.toast_over_input_time), getString(R.string.button_confirm), null, new DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface popup, boolean isPositive) {
                        // Only the positive button closes the screen; any other choice leaves it
                        // open.
                        if (isPositive) {
                            finish();
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Checks run in this order: the code must be exactly 6 characters, then both passwords must be
     * non-empty, then they must be equal. The first failure shows its toast and nothing is sent.
     */
    private void reqLogConf() {
        verificationCode = et_verification_code.getText().toString().trim();
        newPassword = et_new_password.getText().toString().trim();
        confirmPassword = et_confirm_password.getText().toString().trim();

        if (verificationCode.length() == 6) {
            if (newPassword.length() > 0 && confirmPassword.length() > 0) {
                if (newPassword.equals(confirmPassword)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("api", "logconf");
                        obj.put("region_id", region_id); // int
                        obj.put("user", num_email); // string
                        obj.put("verify_code", verificationCode); // string
                        // confirmPassword equals newPassword at this point, so either could be
                        // sent.
                        obj.put("password", confirmPassword); // string
                        SendPostAsyncTask task = new SendPostAsyncTask(mContext, "https://api.example/prod/login", obj, new CustomCallback() {
                            @Override
                            public void completionHandler(boolean bResult, JSONObject resultData) {
                                try {
                                    // 성공적으로 가져왔다면
                                    int status = resultData.getInt("return");
                                    MyLog.log(TAG, "status: " + status);
                                    // On success, the id and token go to preferences before
                                    // MainActivity starts, as on the login screen. A non-zero
                                    // status shows the message ErrorMsg looks up for that status.
                                    if (status == 0) {
                                        // -- member id 추가
                                        mPref.put("pref_id", resultData.getInt("id"));
                                        // -- member token 추가
                                        mPref.put("pref_token", resultData.getString("token"));
                                        // -- 메인화면으로 넘어감
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        finishAllActivity();
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(mContext, ErrorMsg.getErrorMsg(mContext, status), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A reply missing a field is only logged, while any other
                                    // failure also shows the generic error toast.
                                    MyLog.log(TAG, "JSONException: reqLogConf: " + e.toString());
                                } catch (Exception e) {
                                    MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                    Toast.makeText(mContext, R.string.error_msg_99, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        MyLog.log(TAG, "Exception: reqLogConf: " + e.toString());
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so no time-out dialog comes after it is left.
        if (timer != null) {
            timer.cancel();
        }
    }

    // -- 3분 타이머 설정
    private void timerMethod180() {
        // -- 이것 자체가 runOnUiThread 이다.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is shown before it is decremented, so the label runs from 180 down to
                // 1. The value reaches 0 after the 180th update, and a later tick then ends the
                // countdown.
                tv_sec_timer.setText(counter180 + getResources().getString(R.string.sec));
                counter180--;
            }
        });
    }

    // -- 5분 타이머 설정
    private void timerMethod300() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern for the email case: the label runs from 300 down to 1, and 0 ends
                // the countdown on a following tick.
                tv_sec_timer.setText(counter300 + getResources().getString(R.string.sec));
                counter300--;
            }
        });
    }



    /**
     * Runs before the extras are read, so tv_user_id exists when onCreate fills it and startTimer
     * reads it.
     */
    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);


        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_sec_timer = (TextView) findViewById(R.id.tv_sec_timer);
        tv_btn_confirm = (TextView) findViewById(R.id.tv_btn_confirm);

        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
    }


}
