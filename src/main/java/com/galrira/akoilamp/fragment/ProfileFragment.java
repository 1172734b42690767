/*
 * Shows the signed-in user's nickname and full id and lets the user change the nickname.
 * onCreateView binds the views, and reqProState posts a "prostate" request whose callback stores
 * the parsed ProState and fills both labels. The floating button opens a dialog, and its confirm
 * button sends "pronick" with the trimmed text, then shows the nickname the server returns. The
 * settings row reads proState and user_nick from those callbacks, so it passes profile data only
 * after the first successful reply.
 */
package com.galrira.akoilamp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.BaseFragment;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.ProfileAboutActivity;
import com.galrira.akoilamp.activity.ProfileSettingActivity;
import com.galrira.akoilamp.data.ProfileData.ProState;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * getInstance returns this single cached instance, so proState and user_nick carry over
     * between views until a new reply replaces them.
     */
    private static ProfileFragment mFragment;
    RelativeLayout rl_bg;
    TextView tv_user_name, tv_user_id;
    ImageView iv_fab;
    Pref mPref;
    private ProState proState;
    RelativeLayout rl_setting_box, rl_about_box;
    /**
     * Holds the nickname most recently returned by the server. It stays null until the first
     * successful reply.
     */
    String user_nick;
    public static ProfileFragment getInstance(){
        if(mFragment == null){
            mFragment = new ProfileFragment();
        }
        return mFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_profile, container, false);

        setFindViewById(root);

        // mPref must be set before reqProState, because the request reads the stored id and token
        // from it.
        mPref = new Pref(getActivity());
        reqProState();

        iv_fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDialogEditText();
            }
        });

        rl_setting_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // If no profile reply has arrived yet, proState is null. Reading proState.userfull
                // then throws, the catch logs it, and the settings screen is not opened.
                try{
                    Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                    intent.putExtra("user_nick", user_nick);
                    intent.putExtra("userfull", proState.userfull);
                    intent.putExtra("national", proState.national);
                    startActivity(intent);
                }catch (Exception e){
                    MyLog.log(TAG, "rl_setting_box.setOnClickListener: "+e.toString());
                }
            }
        });

        rl_about_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileAboutActivity.class);
                startActivity(intent);
            }
        });



        return root;
    }

    /**
     * Posts "prostate" with the stored id and token to the profile endpoint. A nonzero return
     * leaves the labels and fields unchanged.
     */
    private void reqProState(){
        JSONObject reqInfo = new JSONObject();
        try {
            reqInfo.put("api", "prostate");
            reqInfo.put("id", BaseApplication.getPrefId(mPref));
            reqInfo.put("token", BaseApplication.getPrefToken(mPref));

            SendPostAsyncTask sendPostAsyncTask
                    = new SendPostAsyncTask(getActivity(), "https://gateway.example/prod/profile", reqInfo,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean onSuccess, JSONObject jsonObject) {
                            try {
                                int rt = jsonObject.getInt("return");
                                if(rt == 0){
                                    Gson gson = new Gson();
                                    // Gson fills ProState from the whole reply. Its user_nick is
                                    // shown as the name and userfull is shown as the id.
                                    proState = gson.fromJson(jsonObject.toString(), ProState.class);

                                    tv_user_name.setText(proState.user_nick);
                                    tv_user_id.setText(proState.userfull);

                                    // The labels are already set at this point. If the reply lacks
                                    // "user_nick", the JSONException is logged and user_nick keeps
                                    // its previous value.
                                    user_nick = jsonObject.getString("user_nick");

                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqProState: "+ e.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: "+ e.toString());
                            }

                        }
                    });

            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqProState: "+e.toString());
        }
    }

    /**
     * Posts "pronick" with the given nickname. On success the label shows the nickname echoed by
     * the server, not the typed text. Any failure leaves both the label and user_nick unchanged.
     */
    private void reqProNick(String nick){
        JSONObject reqInfo = new JSONObject();
        try {
            reqInfo.put("api", "pronick");
            reqInfo.put("id", BaseApplication.getPrefId(mPref));
            reqInfo.put("token", BaseApplication.getPrefToken(mPref));
            reqInfo.put("user_nick", nick);

            SendPostAsyncTask sendPostAsyncTask
                    = new SendPostAsyncTask(getActivity(), "https://gateway.example/prod/profile", reqInfo,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean onSuccess, JSONObject jsonObject) {
                            try {
                                int rt = jsonObject.getInt("return");
                                if(rt == 0){
                                    user_nick = jsonObject.getString("user_nick");
                                    tv_user_name.setText(user_nick);
                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqProNick: "+ e.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: "+ e.toString());
                            }

                        }
                    });

            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqProNick: "+e.toString());
        }
    }

    /**
     * Opens a dialog pre-filled with the current name label, trimmed, with the cursor at the end.
     * For example, a label of "abc " gives the field "abc" with the selection at 3. Confirm sends
     * the edited text and cancel only closes the dialog.
     */
    private void showDialogEditText() {

        LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View convertView = li.inflate(R.layout.dialog_edit_user_nick, null);
        final EditText et_device_name = (EditText)convertView.findViewById(R.id.et_device_name);
        final TextView confirmButton = (TextView) convertView.findViewById(R.id.tv_btn_confirm);
        final TextView cancelButton = (TextView) convertView.findViewById(R.id.tv_btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(convertView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        et_device_name.setText(tv_user_name.getText().toString().trim());
        et_device_name.setSelection(tv_user_name.getText().toString().trim().length());

        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The text is sent even if it is empty. The dialog closes at once without waiting
                // for the reply, which updates the label later.
                String nick_name = et_device_name.getText().toString().trim();
                reqProNick(nick_name);
                dialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Binds the views that the click handlers and the request callbacks use, so it has to run
     * before those are set up.
     */
    private void setFindViewById(View root) {
        rl_bg = root.findViewById(R.id.rl_bg);
        tv_user_name = root.findViewById(R.id.tv_user_name);
        tv_user_id = root.findViewById(R.id.tv_user_id);
        iv_fab = root.findViewById(R.id.iv_fab);

        rl_setting_box = root.findViewById(R.id.rl_setting_box);
        rl_about_box = root.findViewById(R.id.rl_about_box);
    }


}
