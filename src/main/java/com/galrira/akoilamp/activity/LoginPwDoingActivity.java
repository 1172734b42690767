/*
 * Starts a password reset: the user picks a region and enters an email or phone number, and the
 * screen asks the server to begin the reset. As on the login screen, the region comes from
 * preferences at start and from CountryChoiceActivity through onActivityResult. reqLogPass checks
 * the entry's format and posts a "logpass" request. When the reply's "return" is zero, it opens
 * LoginPwDoneActivity with the region id, user, national and code as extras, so that screen can
 * finish the reset.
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
import com.galrira.akoilamp.data.RegionListInfo;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

// -- 로그인 -> 비밀번호 재설정 화면
public class LoginPwDoingActivity extends BaseActivity {
    private static final String TAG = "LoginPwDoingActivity";

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    ImageView iv_choice_region_icon;
    RelativeLayout rl_region_box;
    TextView tv_region;
    TextView tv_btn_next;
    EditText et_phone_num_email;

    Context mContext;
    /**
     * Fetched once in onCreate and sent as the push key. Unlike on the login screen, it is not
     * fetched again before sending, so a null value is sent as is.
     */
    String fcmToken;
    String national;
    /**
     * Set only from the saved region or the country result. It travels to the next screen as the
     * "code" extra, where it prefixes a phone number in the user label.
     */
    String nationalCode;

    String num_email;
    /**
     * Kept as a field so the request callback can add extras and start it once the reply arrives.
     */
    Intent intent;
    Pref mPref;

    /**
     * 0 until a region is loaded or chosen, and -1 if the country result lacks a "region_id"
     * extra.
     */
    int region_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pw_doing);
        mContext = this;

        mPref = new Pref(mContext);
        setFindViewById();
        fcmToken = FirebaseInstanceId.getInstance().getToken(); // -- push key

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // -- 국가선택 누르면 국가 설정하는 화면으로 이동
        rl_region_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, CountryChoiceActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // -- next btn click
        tv_btn_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqLogPass();
            }
        });

        // -- 국가 이름 변경
        String selectedRegion= mPref.getValue("PK_REGION_SELECTED", null);
        // A saved region that fails to parse is silently ignored, leaving the label and the region
        // fields untouched. The label reads national, " +", then the code, e.g. "X +82".
        if (selectedRegion != null){
            try {
                Gson gson = new Gson();
                RegionListInfo.Region region = gson.fromJson(selectedRegion, RegionListInfo.Region.class);
                region_id = region.region_id;
                MyLog.log(TAG,"selectedRegion: selectedRegion: " + selectedRegion);
                MyLog.log(TAG,"selectedRegion region class: " + region.toString());
                national = region.national;
                nationalCode = region.code;
                String str = national + " +" + nationalCode;
                tv_region.setText(str);
            } catch (Exception e){
            }
        }
    }

    private void reqLogPass() {
        num_email = et_phone_num_email.getText().toString().trim();
        // Both the region label and the entry must be non-empty; one shared toast covers either
        // failure.
        if (tv_region.getText().toString().length() > 0 && num_email.length() > 0) {
            // 이메일 or 핸드폰 넘버가 유효한 형식인지 판단하기
            boolean check_value = BaseApplication.isValidEmail(num_email);
            if (!check_value) {
                check_value = BaseApplication.isValidCellPhoneNumber(num_email);
                if (!check_value) {
                    Toast.makeText(mContext, R.string.toast_not_effective_format, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            intent = new Intent(mContext, LoginPwDoneActivity.class);
            JSONObject obj = new JSONObject();
            try // -- api 전송할 json 데이터 만들기
            {
                obj.put("api", "logpass");
                obj.put("region_id", region_id);
                // Sent as typed and trimmed, with no phone formatting, unlike the login request.
                obj.put("user", num_email);
                obj.put("phone_type", "android"); // string
                obj.put("push_key", fcmToken); // string
                SendPostAsyncTask task = new SendPostAsyncTask(mContext, "https://api.example/prod/login", obj, new CustomCallback() {
                    @Override
                    public void completionHandler(boolean bResult, JSONObject resultData) {
                        try {
                            // 성공적으로 가져왔다면
                            int status = resultData.getInt("return");
                            // The extras are read when the reply arrives, so a region chosen while
                            // the request was in flight is what the next screen receives. A
                            // non-zero status leaves this screen unchanged apart from the log.
                            if (status == 0) {
                                intent.putExtra("region_id",region_id);
                                intent.putExtra("user", num_email);
                                intent.putExtra("national",national);
                                intent.putExtra("code",nationalCode);
                                startActivity(intent);
                                MyLog.log(TAG, "status0: "+status);
                            }
                        } catch (JSONException e) {
                            MyLog.log(TAG, "JSONException: reqLogPass: " + e.toString());
                        } catch (Exception e) {
                            MyLog.log(TAG, "ExceptionTask: " + e.toString());
                        }
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                MyLog.log(TAG, "Exception: reqLogPass "+e.toString());
            }
        } else {
            Toast.makeText(mContext, R.string.toast_enter_no_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same contract as the login screen's result handler, plus the "code" extra, which fills
        // nationalCode for the next screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            region_id = data.getIntExtra("region_id",-1);
            MyLog.log(TAG, "onActivityResult: region_id: " + region_id);
            national = data.getStringExtra("national");
            nationalCode = data.getStringExtra("code");
            tv_region.setText(result);
        }
    }

    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);

        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        iv_choice_region_icon = (ImageView) findViewById(R.id.iv_choice_region_icon);
        rl_region_box = (RelativeLayout) findViewById(R.id.rl_region_box);
        tv_region = (TextView) findViewById(R.id.tv_region);

        tv_btn_next = (TextView) findViewById(R.id.tv_btn_next);

        et_phone_num_email = (EditText) findViewById(R.id.et_phone_num_email);
    }
}
