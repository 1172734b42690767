/*
 * Signs a user in with a region, a phone number or email, and a password. onCreate binds the
 * views, fetches the push token, wires the buttons, and fills in the region from a JSON region
 * saved in preferences. CountryChoiceActivity can replace that choice through onActivityResult.
 * reqLogin checks the inputs and posts a "login" request on the thread pool. When the reply's
 * "return" is zero, it stores the member id and token and then opens MainActivity. region_id and
 * national are shared by the region setup, the result handler and the request.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.LoginData;
import com.galrira.akoilamp.data.RegionListInfo;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// -- 로그인 화면
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    ImageView iv_choice_region_icon;
    RelativeLayout rl_region_box;
    TextView tv_region;
    TextView tv_btn_login;
    TextView tv_btn_forgot_pw;
    EditText et_phone_num_email;
    EditText et_password;

    Context mContext;
    ArrayList<LoginData.Login> loginArrayList;
    Pref mPref;

    /**
     * Stays 0 when no region has been saved or chosen yet. It becomes -1 when the country screen's
     * result has no "region_id" extra.
     */
    int region_id;
    String num_email;
    String password;
    /**
     * May stay null if the token lookup throws or returns nothing; reqLogin tries once more before
     * sending.
     */
    String fcmToken;
    /**
     * Passed to changePhoneNumFormat together with the typed number, so it must match the region
     * shown in tv_region.
     */
    String national;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        mPref = new Pref(mContext);

        setFindViewById();

        // The token fetch is wrapped so that a failure only logs and the screen still opens,
        // leaving fcmToken null.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            MyLog.log(TAG, "onCreate fcmToken::" + fcmToken);
        } catch (Exception e) {
            MyLog.log(TAG, "fcm getToken error::" + e.toString());
        }

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // -- 비밀번호를 잊어버렸다면 클릭시 이동
        tv_btn_forgot_pw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, LoginPwDoingActivity.class);
                startActivity(intent);
            }
        });

        // -- 국가선택
        rl_region_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, CountryChoiceActivity.class);
                // Request code 1 is the one onActivityResult checks, so the chosen region comes
                // back there.
                startActivityForResult(intent, 1);
            }
        });

        // -- 로그인 버튼 클릭시
        tv_btn_login.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqLogin();
            }
        });

        // -- 국가 이름 변경
        String selectedRegion= mPref.getValue("PK_REGION_SELECTED", null);
        // The saved value is a Gson-serialized region, and a parse failure is silently swallowed,
        // leaving the label and region_id as they were. The label is national, a space, a plus
        // sign and the code; for example, national "X" with code "82" gives "X +82".
        if (selectedRegion != null){
            try {
                Gson gson = new Gson();
                RegionListInfo.Region region = gson.fromJson(selectedRegion, RegionListInfo.Region.class);
                region_id = region.region_id;
                MyLog.log(TAG,"selectedRegion: selectedRegion: " + selectedRegion);
                MyLog.log(TAG,"selectedRegion region class: " + region.toString());
                national = region.national;
                String str = region.national + " +" + region.code;
                tv_region.setText(str);
            } catch (Exception e){
            }
        }

    }

    /**
     * Checks run in the order region label, id, then password, and the first empty one shows its
     * toast with nothing sent. Only the text of tv_region is tested, so any text in that label
     * counts as a chosen region.
     */
    private void reqLogin() {
        num_email = et_phone_num_email.getText().toString().trim();
        password = et_password.getText().toString().trim();
        if (tv_region.getText().toString().length() > 0) {
            if (num_email.length() > 0) {
                if (password.length() > 0) {
                    JSONObject obj = new JSONObject();
                    try {
                        // A token that was null at onCreate is fetched again here so the request
                        // can still carry it. If this throws, the outer catch only logs and no
                        // request is sent.
                        if (fcmToken == null) fcmToken = FirebaseInstanceId.getInstance().getToken();

                        obj.put("api", "login");
                        obj.put("region_id", region_id); // int
                        // changePhoneNumFormat builds the user value from national and the
                        // EditText itself, not from the trimmed num_email, which only served the
                        // empty check.
                        obj.put("user", BaseApplication.changePhoneNumFormat(national,et_phone_num_email)); // string
                        // Sent trimmed, so leading or trailing spaces typed into the password are
                        // dropped.
                        obj.put("password", password); // string
                        obj.put("phone_type", "android"); // string
                        obj.put("push_key", fcmToken); // string
                        MyLog.log(TAG, "fcmToken: " + fcmToken);
                        SendPostAsyncTask task = new SendPostAsyncTask(mContext, "https://api.example/prod/login", obj, new CustomCallback() {
                            @Override
                            public void completionHandler(boolean bResult, JSONObject resultData) {
                                try {
                                    // 성공적으로 가져왔다면
                                    int status = resultData.getInt("return");
                                    MyLog.log(TAG, "status: " + status);
                                    // Only status 0 acts. Any other status, or a reply without
                                    // "return", leaves the user on this screen with just a log
                                    // line.
                                    if (status == 0) {
                                        // -- member id 추가
                                        mPref.put("pref_id", resultData.getInt("id"));
                                        // -- member token 추가
                                        mPref.put("pref_token", resultData.getString("token"));
                                        // -- 메인화면으로 넘어감
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        // The id and token have already been written to
                                        // preferences at this point, so they are in place when
                                        // MainActivity opens.
                                        finishAllActivity();
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    MyLog.log(TAG, "JSONException: reqLogin: " + e.toString());
                                } catch (Exception e) {
                                    MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                }
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        MyLog.log(TAG, "Exception: reqLogin: " + e.toString());
                    }
                } else {
                    Toast.makeText(mContext, R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.toast_enter_id, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, R.string.toast_enter_region, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled choice, is ignored and the current region is
        // kept. The "result" string becomes the label as is, while region_id and national replace
        // the values used by the next login request.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            region_id = data.getIntExtra("region_id", -1);
            national = data.getStringExtra("national");
            tv_region.setText(result);
        }
    }

    /**
     * Must run right after setContentView and before any listener is set, because onCreate uses
     * these fields immediately.
     */
    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);

        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        iv_choice_region_icon = (ImageView) findViewById(R.id.iv_choice_region_icon);
        rl_region_box = (RelativeLayout) findViewById(R.id.rl_region_box);
        tv_region = (TextView) findViewById(R.id.tv_region);

        tv_btn_login = (TextView) findViewById(R.id.tv_btn_login);
        tv_btn_forgot_pw = (TextView) findViewById(R.id.tv_btn_forgot_pw);

        et_phone_num_email = (EditText) findViewById(R.id.et_phone_num_email);
        et_password = (EditText) findViewById(R.id.et_password);
    }
}
