/*
 * Shows one share that another user has given to the current user and lets the user remove it.
 * onCreate reads the share record from the launching intent, fills the three detail views and
 * binds the delete button to a confirmation dialog. Only a positive dialog answer calls
 * reqSharDel, which posts a "shardel" request built from the stored login id and token plus the
 * share's device and share ids. A server "return" of 0 sets RESULT_OK and closes the screen so the
 * caller can refresh its list, while any other value leaves the screen open.
 */
package com.galrira.akoilamp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class ProfileSharingReceivedActivity extends BaseActivity {
    private static final String TAG = ProfileSharingReceivedActivity.class.getSimpleName();

    Context mContext;
    Pref mPref;

    TextView tv_top_navi_title, tv_title,
            tv_user_id, tv_nickname, tv_device_name,
            tv_btn_delete;

    ImageView iv_back_btn;

    /**
     * The share record passed in by the caller. It is set once in onCreate and read again later by
     * reqSharDel for device_id and share_id.
     */
    ProfileSharingData.SharList.Shares shares;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sharing_received);
        mContext = this;
        // This must run before backBtnEvent and the setText calls because it is what assigns the
        // view fields those calls use.
        setFindViewById();
        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        Intent intent = getIntent();
        // The key "shardev" must match what the caller put in, and the cast assumes that extra
        // holds a ProfileSharingData.SharList.Shares.
        shares = (ProfileSharingData.SharList.Shares) intent.getSerializableExtra("shardev");
        MyLog.log(TAG, "shares.toString: " + shares.toString());
        MyLog.log(TAG, "shares.device_nick: " + shares.device_nick);
        tv_user_id.setText(shares.userfull);
        tv_nickname.setText(shares.user_nick);
        tv_device_name.setText(shares.device_nick);

        tv_btn_delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog has no title (null) and uses the delete-share message. Nothing is
                // sent until the user answers it.
                BaseApplication.showDialog(mContext, null, getString(R.string.msg_delete_device_shared),
                        getString(R.string.button_confirm),
                        getString(R.string.button_cancel),
                        new DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface view, boolean option) {
                                // Only a true option sends the delete. A false option just closes
                                // the dialog and leaves the share as it is.
                                if (option) {
                                    reqSharDel();
                                }
                            }
                        });

            }
        });
    }

    /**
     * Builds the "shardel" request from the saved login id and token and the two ids of this
     * share, then posts it in the background.
     */
    private void reqSharDel() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "shardel");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", shares.device_id);
            jsonObject.put("share_id", shares.share_id);

            // Passing THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
            // instead of waiting in the default serial queue.
            new SendPostAsyncTask(mContext, "https://api.backend.example/prod_akoi/share", jsonObject,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject response) {
                            try {
                                // getInt throws JSONException when "return" is missing or is not a
                                // number. The catch below logs that case and the screen stays
                                // open.
                                int status = response.getInt("return");

                                // Only status 0 counts as success. Any other status is ignored
                                // here, with no message to the user.
                                if (status == 0) {
                                    // The result intent carries no data. RESULT_OK alone tells the
                                    // caller that the share is gone.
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
     * Looks up every view this screen uses. tv_title is assigned here even though onCreate never
     * sets its text.
     */
    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);

        tv_btn_delete = (TextView) findViewById(R.id.tv_btn_delete);
    }
}
