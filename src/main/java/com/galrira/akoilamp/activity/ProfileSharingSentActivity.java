/*
 * Shows one share that the current user has sent to someone else, and lets the user switch it on
 * or off or delete it. The switch starts from shares.disable, where "0" means active and any other
 * value means off. Turning the switch on sends "shardis" with "0" at once. Turning it off first
 * asks for confirmation: confirming sends "1", and cancelling re-checks the switch. When
 * reqSharDis succeeds it sets RESULT_OK but keeps the screen open. If the server refuses, or the
 * callback hits an exception other than a JSON error, the switch goes back to where it was before
 * the tap. Deleting works as on the received-share screen: after confirmation reqSharDel posts
 * "shardel", and a server return of 0 sets RESULT_OK and finishes.
 */
package com.galrira.akoilamp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSharingSentActivity extends BaseActivity {
    private static final String TAG = ProfileSharingSentActivity.class.getSimpleName();

    Context mContext;
    Pref mPref;

    TextView tv_top_navi_title,
            tv_user_id, tv_nickname, tv_device_name,
            tv_btn_delete;

    ImageView iv_back_btn,
            iv_device_icon;

    SwitchCompat switch_compat;

    /**
     * The share record from the launching intent. reqSharDel and reqSharDis both read its
     * device_id and share_id, and onCreate reads disable once to set the switch's first state.
     */
    ProfileSharingData.SharList.Shares shares;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sharing_sent);
        mContext = this;
        // The view fields must be assigned before the back-button binding and before the switch
        // and text setup below.
        setFindViewById();
        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        Intent intent = getIntent();
        shares = (ProfileSharingData.SharList.Shares) intent.getSerializableExtra("shardev");

        tv_user_id.setText(shares.userfull);
        tv_nickname.setText(shares.user_nick);
        tv_device_name.setText(shares.device_nick);

        // The switch is made visible from code every time this screen opens.
        switch_compat.setVisibility(View.VISIBLE);

        // "0" means the share is active
        if (shares.disable.equals("0")) {
            switch_compat.setChecked(true);

            MyLog.log(TAG, "onCreat:shares.disable:On: " + shares.disable);
        } else {
            switch_compat.setChecked(false);

            MyLog.log(TAG, "onCreat:shares.disable:Off: " + shares.disable);
        }

        // Uses a click listener rather than a checked-change listener, so the setChecked calls in
        // onCreate and in the callbacks do not send requests.
        switch_compat.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // CompoundButton toggles its checked state before the click listener runs, so
                // isChecked() here is the state the user just chose. True means the user is
                // turning the share back on.
                if (switch_compat.isChecked()) {
                    reqSharDis("0");

                } else {
                    // Turning a share off needs confirmation, but turning it on does not.
                    BaseApplication.showDialog(mContext, null, getString(R.string.msg_cancel_disable),

                            getString(R.string.button_confirm),
                            getString(R.string.button_cancel),
                            new DialogButtonClickListener() {
                                @Override
                                public void callback(DialogInterface view, boolean option) {
                                    // "1" asks the server to disable the share. On cancel the
                                    // switch has already shown off, so it is put back to on to
                                    // match the state that was not changed.
                                    if(option){
                                        reqSharDis("1");
                                    }
                                    else{
                                        switch_compat.setChecked(true);
                                    }
                                }
                            });

                }

            }
        });

        tv_btn_delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BaseApplication.showDialog(mContext, null, getString(R.string.msg_delete_device_shared),
                        getString(R.string.button_confirm),
                        getString(R.string.button_cancel),
                        new DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface view, boolean option) {
                                if (option) {
                                    reqSharDel();
                                }

                            }
                        });

            }
        });
    }

    /**
     * Same delete flow as on the received-share screen: a "shardel" post with the login id and
     * token and this share's ids, and it finishes only on a return of 0.
     */
    private void reqSharDel() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "shardel");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", shares.device_id);
            jsonObject.put("share_id", shares.share_id);

            // Runs on the parallel AsyncTask pool rather than the default serial executor.
            new SendPostAsyncTask(mContext, "https://api.backend.example/prod_akoi/share", jsonObject,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject response) {
                            try {
                                int status = response.getInt("return");

                                // Only a return of 0 closes the screen. Other statuses leave it
                                // open with no message.
                                if (status == 0) {
                                    Intent intent = new Intent();
                                    ((Activity) mContext).setResult(RESULT_OK, intent);
                                    finish();

                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqSharDel: " + e.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: " + e.toString());
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqSharDel: " + e.toString());
        }

    }


    /**
     * The disable value is "0" to turn the share on and "1" to turn it off. It is sent as given,
     * and the callback also uses it to roll the switch back.
     */
    private void reqSharDis(String disable) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "shardis");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", shares.device_id);
            jsonObject.put("share_id", shares.share_id);
            // The value is sent as a string, matching the string form this screen reads from
            // shares.disable.
            jsonObject.put("disable", disable);

            new SendPostAsyncTask(mContext, "https://api.backend.example/prod_akoi/share", jsonObject,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject response) {
                            try {
                                int status = response.getInt("return");

                                // On success the switch already shows the new state, so only the
                                // result code is set. shares.disable itself is not updated here,
                                // so the logged value is still the one from when the screen
                                // opened.
                                if (status == 0) {
                                    MyLog.log(TAG, "reqSharDis:shares.disable: " + shares.disable);

                                    // Sets RESULT_OK without finishing, so the caller learns about
                                    // the change whenever the user leaves this screen.
                                    Intent intent = new Intent();
                                    ((Activity) mContext).setResult(RESULT_OK, intent);

                                } else {
                                    // Refused: the switch goes back to the state the server keeps.
                                    switch_compat.setChecked(!disable.equals("0"));
                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqSharDel: " + e.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                // Same rollback as a refused status, for example when response is
                                // null. If "0" was requested, setChecked(!true) turns the switch
                                // off again; if "1" was requested, setChecked(!false) turns it
                                // back on.
                                switch_compat.setChecked(!disable.equals("0"));
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqSharDel: " + e.toString());
        }

    }

    /**
     * Looks up the views for this screen. iv_device_icon is found here, but nothing else on this
     * screen uses it.
     */
    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);

        tv_btn_delete = (TextView) findViewById(R.id.tv_btn_delete);

        iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
        switch_compat = (SwitchCompat) findViewById(R.id.switch_compat);

    }
}
