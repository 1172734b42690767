/*
 * Collects the region and the phone number or email of the person to share a device with, then
 * sends the share invitation. The region comes from the JSON stored under "PK_REGION_SELECTED" at
 * start-up, or later from CountryChoiceActivity via onActivityResult with request code 1. Both
 * paths set region_id, national and nationalCode and fill tv_region. The confirm button validates
 * the region and recipient and calls reqSharins, which posts "sharins" with the device id from the
 * launching intent. On success it opens ProfileSharingAddDoneActivity, otherwise it shows the
 * server's comment. The screen adds itself to BaseApplication's device sharing list in onCreate
 * and removes itself in onDestroy.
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

public class ProfileSharingAddDoingRegisterActivity extends BaseActivity {

    private static final String TAG = ProfileSharingAddDoingRegisterActivity.class.getSimpleName();
    Context mContext;

    RelativeLayout rl_bg;
    TextView tv_top_navi_title;
    ImageView iv_back_btn;

    ImageView iv_choice_region_icon;    //국가를 선택합니다 아이콘

    RelativeLayout rl_region_box;        //국가를 선택합니다박스
    TextView tv_region;  //국가보기
    TextView tv_btn_confirmed;  //초대하기
    EditText et_phone_num_email;    //전화번호 혹은 이메일

    /**
     * Filled by either region source; national is also passed to changePhoneNumFormat when the
     * recipient is sent.
     */
    String national, nationalCode;
    String user_recv; //전화번호 혹은 이메일
    /**
     * region_id stays 0 if neither source sets it, and becomes -1 when the picker result lacks the
     * extra; device_id is read from the intent in reqSharins.
     */
    int region_id, device_id;
    String device_nick;

    Pref mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sharing_add_doing_register);
        mContext = this;

        setFindViewById();

        BaseApplication.addDeviceSharingActivityList(this);
        mPref = new Pref(mContext);
        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        rl_region_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, CountryChoiceActivity.class);
                // Request code 1 is what onActivityResult checks to recognise this result.
                startActivityForResult(intent, 1);
            }
        });

        tv_btn_confirmed.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                user_recv = et_phone_num_email.getText().toString().trim();

                // The region check looks at the shown text, not at region_id, so a region loaded
                // from preferences counts as chosen. Then the trimmed recipient must be non-empty
                // and match the email or cell phone format. Each failure shows its own toast and
                // nothing is sent.
                if (tv_region.getText().toString().length() > 0) {
                    if (user_recv.length() > 0) {
                        //폰번호인지 이메일 형식 검사
                        if (BaseApplication.isValidEmail(user_recv) || BaseApplication.isValidCellPhoneNumber(user_recv)) {

                            reqSharins();


                        }else{
                            Toast.makeText(mContext,getResources().getString(R.string.toast_not_effective_format), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.toast_enter_id, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.toast_enter_region, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A saved choice appears without opening the picker. For example, national "X" with code
        // "1" is shown as "X +1".
        String value = mPref.getValue("PK_REGION_SELECTED", null);
        if (value != null) {
            try {
                RegionListInfo.Region selectedRegion = new Gson().fromJson(value, RegionListInfo.Region.class);
                region_id = selectedRegion.region_id;
                MyLog.log(TAG, "selectedRegion: selectedRegion: " + value);
                MyLog.log(TAG, "selectedRegion region class: " + selectedRegion.toString());
                national = selectedRegion.national;
                nationalCode = selectedRegion.code;
                String regionNcountryName = national + " +" + nationalCode;
                tv_region.setText(regionNcountryName);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Here tv_region shows only the "result" extra, unlike the "national +code" text
                // built from preferences.
                String result = data.getStringExtra("result");        //국가명
                region_id = data.getIntExtra("region_id", -1);    //region_id
                MyLog.log(TAG, "onActivityResult: region_id: " + region_id);
                national = data.getStringExtra("national");
                nationalCode = data.getStringExtra("code");
                tv_region.setText(result);        //국가명 보여주기
            }
        }
    }

    /**
     * Reads device_id (default -1) and device_nick from the launching intent on each call.
     * user_recv is read again from the field, but the body sends the value that
     * changePhoneNumFormat builds from national and the edit text.
     */
    private void reqSharins() {
        JSONObject jobj = new JSONObject();
        device_id = getIntent().getIntExtra("device_id", -1);
        user_recv = et_phone_num_email.getText().toString().trim();
        device_nick = getIntent().getStringExtra("device_nick");
        try {
            jobj.put("api", "sharins");
            jobj.put("id", BaseApplication.getPrefId(mPref));
            jobj.put("token", BaseApplication.getPrefToken(mPref));
            jobj.put("device_id", device_id);
            jobj.put("region_id", region_id);
            jobj.put("user_recv", BaseApplication.changePhoneNumFormat(national, et_phone_num_email));

            //b. serverUrl 데이터 설정
            String serverUrl = "https://api.service.example/prod/share";

            //a. new Object() 객체 생성
            SendPostAsyncTask sendPostAsyncTask =
                    new SendPostAsyncTask(mContext, serverUrl, jobj, new CustomCallback() {
                        @Override
                        public void completionHandler(boolean isSuccess, JSONObject response) {
                            try {
                                int status = response.getInt("return");
                                if (status == 0) {
                                    device_id = response.getInt("device_id");
                                    Intent intent = new Intent(mContext, ProfileSharingAddDoneActivity.class);
                                    intent.putExtra("device_nick", device_nick);
                                    // The done screen receives the same formatted recipient that
                                    // was sent, plus the nickname from the launching intent.
                                    intent.putExtra("user_recv", BaseApplication.changePhoneNumFormat(national, et_phone_num_email));
                                    startActivity(intent);
                                }else{
                                    //comment가 없거나 표시할 수 없으면 무시
                                    try {
                                        String comment = response.getString("comment");
                                        Toast.makeText(mContext, comment, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqSharins: " + e.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: " + e.toString());
                            }
                        }
                    });
            // Runs on the shared thread pool rather than the default serial executor.
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqSharins: " + e.toString());
        }
    }


    private void setFindViewById() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        iv_choice_region_icon = (ImageView) findViewById(R.id.iv_choice_region_icon);
        rl_region_box = (RelativeLayout) findViewById(R.id.rl_region_box);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_btn_confirmed = (TextView) findViewById(R.id.tv_btn_confirmed);
        et_phone_num_email = (EditText) findViewById(R.id.et_phone_num_email);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeDeviceSharingActivityList(this);
    }
}
