/*
 * Shows the user's name, id and location, all taken from launch extras. It offers change-password
 * and logout actions. Each action POSTs a JSON body holding an api name plus the stored id and
 * token through SendPostAsyncTask on the thread pool. It acts only when the reply's "return"
 * equals 0. A successful password check opens the change-password screen. A successful logout
 * removes the FCM instance id, clears all preferences and opens the login start screen.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends BaseActivity {

    private static final String TAG = "ProfileSettingActivity";

    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_user_name;
    TextView tv_user_id;
    TextView tv_btn_logout;

    RelativeLayout rl_change_password;
    RelativeLayout rl_location_box;

    TextView tv_location_result;

    Context mContext;
    Pref mPref;
    boolean cToF = false;
    int startNum;
    int index;
    int result = -1000;

    String userfull;
    String user_nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        mContext = this;
        mPref = new Pref(mContext);
        setFindViewById();

        // Both extras are read before initViewWithoutTemp, which displays them. userfull is kept
        // in a field because reqProPass forwards it to the next screen.
        user_nick = getIntent().getStringExtra("user_nick");
        userfull = getIntent().getStringExtra("userfull");
        initViewWithoutTemp();



        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        rl_change_password.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqProPass();
            }
        });

        tv_btn_logout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Logout runs only when the callback reports checked as true. Any other outcome
                // leaves the session untouched.
                BaseApplication.showDialog(mContext, null, getString(R.string.msg_logout), getString(R.string.button_confirm), getString(R.string.button_cancel), new DialogButtonClickListener() {
                    @Override
                    public void callback(DialogInterface dialog, boolean checked) {
                        if (checked){
                            reqProLogout();
                        }
                    }

                });
            }
        });
    }

    /**
     * Shows a message with a single confirm button, and the callback dismisses the dialog whatever
     * checked is.
     */
    private void showDialogInvalid(int msgId){
        BaseApplication.showDialog(mContext, null, getString(msgId), getString(R.string.button_confirm), null, new DialogButtonClickListener() {
            @Override
            public void callback(DialogInterface dialog, boolean checked) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows number in the given text view and stores it under startTag, with index under indexTag,
     * in the shared Pref.
     */
    private void setOnClickConfrimBtn(TextView textview, String startTag, String indexTag, int number, int index){
        textview.setText("" + number);
        mPref.put(startTag, number);
        mPref.put(indexTag, index);
    }

    private void initViewWithoutTemp(){

        tv_user_name.setText(user_nick);
        tv_user_id.setText(userfull);

        // The location is shown straight from the "national" extra and is not kept in a field.
        tv_location_result.setText(getIntent().getStringExtra("national"));
    }

    private void reqProPass(){
        JSONObject send = new JSONObject();
        try{
            // Request body: the api name, plus the id and token read from Pref through
            // BaseApplication. The logout request uses the same shape.
            send.put("api", "propass");
            send.put("id", BaseApplication.getPrefId(mPref));
            send.put("token", BaseApplication.getPrefToken(mPref));

            new SendPostAsyncTask(mContext, "https://api.service.example/prod/profile", send, new CustomCallback() {
                @Override
                public void completionHandler(boolean isComplete, JSONObject result) {
                    try {
                        // getInt throws JSONException when "return" is missing or not numeric, and
                        // that is caught and logged just below. Any nonzero value leaves the user
                        // on this screen with no message.
                        int resultNum = result.getInt("return");
                        if (resultNum == 0) {
                            Intent intent = new Intent(mContext, ProfileSettingChangePwActivity.class);
                            intent.putExtra("userfull", userfull);
                            startActivity(intent);

                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqProPass: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            MyLog.log(TAG, "Exception:reqProPass: " + e.toString());
        }
    }

    private void reqProLogout(){
        JSONObject send = new JSONObject();
        try{
            send.put("api", "prologout");
            send.put("id", BaseApplication.getPrefId(mPref));
            send.put("token", BaseApplication.getPrefToken(mPref));

            new SendPostAsyncTask(mContext, "https://api.service.example/prod/profile", send, new CustomCallback() {
                @Override
                public void completionHandler(boolean isComplete, JSONObject result) {
                    try {

                        int resultNum = result.getInt("return");
                        if (resultNum == 0) {
                            // deleteFcmInstanceId runs in its own background task and is not
                            // awaited, so the login screen can appear before the id is deleted.
                            // Preferences are cleared next, so the stored id and token are gone
                            // before the login screen starts.
                            deleteFcmInstanceId();
                            mPref.reMoveAll();
                            Intent intent = new Intent(mContext, MainLoginActivity.class);
                            // Other activities are finished before the login screen is started, so
                            // back from the new screen cannot return to a logged-in page.
                            finishAllActivity();
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        MyLog.log(TAG, "Exception:reqProLogout: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            MyLog.log(TAG, "Exception:reqProLogout " + e.toString());
        }
    }


    /**
     * deleteInstanceId blocks and may throw IOException, so it runs in doInBackground off the main
     * thread. AsyncTask.execute uses the serial executor, not the thread pool used for the POST
     * requests. An IOException is logged and printed, and onPostExecute does nothing.
     */
    private void deleteFcmInstanceId(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    MyLog.log(TAG, "Exception:reqProLogout deleteInstanceId: " + e.toString());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result){

            }
        }.execute();
    }

    private void setFindViewById(){
        tv_top_navi_title = (TextView)findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView)findViewById(R.id.iv_back_btn);
        tv_user_name = (TextView)findViewById(R.id.tv_user_name);
        tv_user_id = (TextView)findViewById(R.id.tv_user_id);
        tv_btn_logout = (TextView)findViewById(R.id.tv_btn_logout);

        rl_location_box = (RelativeLayout)findViewById(R.id.rl_location_box);
        rl_change_password = (RelativeLayout)findViewById(R.id.rl_change_password);

        tv_location_result = (TextView)findViewById(R.id.tv_location_result);

    }
}
