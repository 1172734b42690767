/*
 * First step of sign-up: the user picks a region and enters a phone number or email, and the app
 * asks the login backend to start a new account. The region can come from the "PK_REGION_SELECTED"
 * preference, which is parsed as JSON when the screen opens, or from CountryChoiceActivity through
 * onActivityResult. Either way it fills region_id, national, nationalCode and the tv_region label.
 * The Next button checks, in order, that a region is shown, that the input is not empty, and that
 * it is a valid email or phone number. It then calls reqLogNew, which posts "lognew" with the
 * region, the formatted user string, the platform and the FCM push key. A return of 0 opens
 * RegisterDoneActivity with the region and user details, and this screen stays on the back stack.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import org.json.JSONObject;

public class RegisterDoingActivity extends BaseActivity {
    private static final String TAG = RegisterDoingActivity.class.getSimpleName();
    /**
     * Read once in onCreate and sent as push_key. FirebaseInstanceId.getToken() returns null if no
     * token has been generated yet, and in that case null is what gets sent.
     */
    String fcmToken;
    Context mContext;
    Pref mPref;

    /**
     * The intent field is only assigned inside the lognew success callback. It is separate from
     * the local intent used to open the region picker.
     */
    Intent intent;

    LoginData.Login login;

    RelativeLayout rl_bg,
            rl_region_box;
    TextView tv_top_navi_title,
            tv_region, tv_btn_next;
    EditText et_phone_num_email;

    ImageView iv_back_btn,
            iv_choice_region_icon;

    /**
     * Stays 0 until a region is restored or picked. It becomes -1 if the picker's result has no
     * region_id extra.
     */
    int region_id;
    /**
     * national is also the value passed to changePhoneNumFormat, so it affects how the user's
     * number is sent. num_email holds the trimmed input, but only for validation.
     */
    String national, nationalCode,
            num_email;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_doing);
        setTag(RegisterDoingActivity.this);

        fcmToken = FirebaseInstanceId.getInstance().getToken();

        mContext = this;

        setFindViewById();
        mPref = new Pref(mContext);
        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        rl_region_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, CountryChoiceActivity.class);
                // Request code 1 must match the check in onActivityResult, or the picked region
                // would be ignored.
                startActivityForResult(intent, 1);
            }
        });

        tv_btn_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                num_email = et_phone_num_email.getText().toString().trim();

                // Checks the label text rather than region_id, so any text shown in tv_region
                // counts as a chosen region.
                if (tv_region.getText().toString().length() > 0) {

                    if (num_email.length() > 0) {

                        // Either format is accepted here, and the server decides which one it is.
                        if (BaseApplication.isValidEmail(num_email) || BaseApplication.isValidCellPhoneNumber(num_email)) {
                            reqLogNew();

                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.toast_not_effective_format), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        // An empty input is reported before the format check, so the user sees
                        // "enter id" rather than "invalid format".
                        Toast.makeText(mContext, R.string.toast_enter_id, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, R.string.toast_enter_region, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Restores a region saved earlier as JSON. If nothing was saved, the fields keep their
        // defaults and the label stays empty.
        String strRegion = mPref.getValue("PK_REGION_SELECTED", null);

        if (strRegion != null) {
            try {
                // If parsing fails, the catch below swallows the error and leaves tv_region empty,
                // so Next will ask for a region.
                RegionListInfo.Region tmp = new Gson().fromJson(strRegion, RegionListInfo.Region.class);

                region_id = tmp.region_id;

                MyLog.log(TAG, "selectedRegion: selectedRegion: " + strRegion);
                MyLog.log(TAG, "selectedRegion region class: " + tmp.toString());

                national = tmp.national;
                nationalCode = tmp.code;

                // The label is the name and dialing code joined with " +". For example, national
                // "Nation" with code "1" shows "Nation +1".
                String str = tmp.national + " +" + tmp.code;

                tv_region.setText(str);

            } catch (Exception e) {

            }

        }

    }

    /**
     * Posts the "lognew" request to the login endpoint. On status 0 it opens the completion screen
     * and passes along the same region and user values it sent.
     */
    private void reqLogNew() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "lognew");
            jsonObject.put("region_id", region_id);

            // The EditText is read again here instead of using num_email, so the number is
            // formatted from what the field holds at send time.
            jsonObject.put("user", BaseApplication.changePhoneNumFormat(national, et_phone_num_email));
            MyLog.log(TAG, "KEY_USER:send: " + BaseApplication.changePhoneNumFormat(national, et_phone_num_email));

            jsonObject.put("phone_type", "android");
            jsonObject.put("push_key", fcmToken);

            new SendPostAsyncTask(mContext, "https://api.backend.example/prod_akoi/login", jsonObject,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject response) {
                            try {
                                MyLog.log(TAG, response.toString());
                                int status = response.getInt("return");

                                // Only status 0 moves on. Any other status leaves the user on this
                                // screen with no message.
                                if (status == 0) {
                                    intent = new Intent(mContext, RegisterDoneActivity.class);

                                    intent.putExtra("region_id", region_id);
                                    intent.putExtra("national", national);
                                    intent.putExtra("code", nationalCode);
                                    // The user value is formatted the same way as in the request,
                                    // so the next screen gets exactly the string the server
                                    // received.
                                    intent.putExtra("user",
                                            BaseApplication.changePhoneNumFormat(national, et_phone_num_email));
                                    MyLog.log(TAG, "KEY_USER: " + BaseApplication.changePhoneNumFormat(national, et_phone_num_email));

                                    // This activity does not finish, so pressing back on the next
                                    // screen returns here with the inputs still filled in.
                                    startActivity(intent);

                                    MyLog.log(TAG, "status0: " + status);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                MyLog.log(TAG, "Exception: " + e.toString());
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception: " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the region picker, which was started with request code 1, are handled.
        // Cancelled or non-OK results leave the current region unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // Uses -1 as the default when the picker returns no region id.
                region_id = data.getIntExtra("region_id", -1);

                Log.e(TAG, "onActivityResult: region_id: " + region_id);

                national = data.getStringExtra("national");
                nationalCode = data.getStringExtra("code");

                // Shows the display string the picker returned as "result". The label is not
                // rebuilt here from national and code.
                tv_region.setText(result);
            }
        }

    }

    /**
     * Assigns every view field used above. rl_bg and iv_choice_region_icon are looked up here but
     * are not used anywhere else on this screen.
     */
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
