/*
 * Shows one device's details, taken from a ControlData.ConDevice in the launching Intent, and lets
 * the user rename it, delete it or start a firmware upgrade. Each of those three actions posts a
 * JSON request through SendPostAsyncTask and acts only when the reply's "return" is 0. Renaming
 * and the upgrade button depend on the stored user id matching the device's owner_id. The isOnLine
 * flag, set from the Intent data and from "online" messages in onReceiveMsg, decides whether an
 * upgrade tap does anything and which colour the button shows. A started upgrade shows a waiting
 * dialog through UpgradeProgressTask until an "upgrade" message for this device arrives or about
 * three minutes pass.
 */
package com.galrira.akoilamp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {
    private static final String TAG = DeviceRippleActivity.class.getSimpleName();
    /**
     * Read from the "device_id" extra, with -1 when it is missing. Every request and the matching
     * of incoming messages use this value, not a field of conDeviceData.
     */
    int mDeviceId;
    Context mContext;
    Pref mPref;
    // top_navi
    TextView tv_top_navi_title; // 상단 네비게이션 타이틀 텍스트뷰
    ImageView iv_back_btn; // 상단 네비게이션 back 버튼 이미지뷰
    /**
     * Created in UpgradeProgressTask.onPreExecute and null until the first upgrade starts.
     * onReceiveMsg, onDestroy and the task itself each dismiss it.
     */
    ProgressDialog asyncDialog;

    TextView tv_user_id;
    TextView tv_serial_no;
    TextView tv_firmware_ver;
    TextView tv_device_name;
    TextView tv_btn_delete;
    TextView tv_upgrade_btn; // 펌웨어 업데이트 버튼

    ControlData.ConDevice conDeviceData;

    String device_nick; // 기기명칭
    ImageView iv_arrow_icon;

    /**
     * Shared between onCreate, onReceiveMsg and the upgrade click handler; only an online value of
     * "on" sets it true.
     */
    boolean isOnLine = false;

    /**
     * Set only after the server accepts an upgrade request; onReceiveMsg and onDestroy cancel it.
     */
    UpgradeProgressTask upgradeProgressTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        mContext = this;
        setFindViewById();
        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        conDeviceData = (ControlData.ConDevice) getIntent().getSerializableExtra("condevice");
        // The "condevice" extra must be present: calling toString here fails at once if it is
        // missing.
        MyLog.log(TAG, "conDeviceData: "+conDeviceData.toString());

        mDeviceId = getIntent().getIntExtra("device_id", -1);

        // 기기의 owner_id와 저장된 id값이 일치하면 다이얼로그byEditText열기
        if(BaseApplication.getPrefId(mPref) == conDeviceData.owner_id) {
            // Owner path: the arrow shows and tapping the name opens the rename dialog.
            iv_arrow_icon.setVisibility(View.VISIBLE);
            tv_btn_delete.setVisibility(View.VISIBLE);

            tv_device_name.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showDialogEditText();
                }
            });
        } else {
            // Non-owners still see the delete button, but get no arrow and no rename on tap.
            iv_arrow_icon.setVisibility(View.INVISIBLE);
            tv_btn_delete.setVisibility(View.VISIBLE);
        }

        device_nick = conDeviceData.device_nick; // 기기명칭
        tv_device_name.setText(device_nick); // 기기명칭
        tv_user_id.setText(conDeviceData.userfull); // 계정아이디
        tv_serial_no.setText(conDeviceData.serial_no); // 시리얼 넘버
        try {
            if(conDeviceData.fw_version != null) {
                // For example, a fw_version of "1.0.3" is shown as "V1.0.3".
                tv_firmware_ver.setText("V"+conDeviceData.fw_version); // 펌웨어 버전
            }
        } catch(Exception e) {}

        // 기기삭제
        tv_btn_delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the confirm button (isSuccess true) leads to the delete request.
                BaseApplication.showDialog(mContext, null, getString(R.string.msg_delete_device),
                        getString(R.string.button_confirm), getString(R.string.button_cancel), new DialogButtonClickListener() {
                            @Override
                            public void callback(DialogInterface dialogInterface, boolean isSuccess) {
                                if(isSuccess) {
                                    reqConDevDel();
                                }
                            }
                        });
            }
        });

        // 펌웨어 버전에 따라 업그레이드 버튼 visible 변경
        try {
            // If either version string is null, the trim below throws. The empty catch then skips
            // the rest of this block, including the upgrade click listener, and the button keeps
            // its layout visibility.
            String fw_version = conDeviceData.fw_version;
            String upgrade_version = conDeviceData.upgrade_version;
            // Read directly from the "pref_id" preference with default 0, unlike the owner check
            // above, which goes through getPrefId.
            int pref_id = mPref.getValue("pref_id", 0);
            MyLog.log(TAG, "펌웨어버전 fw_version: "+fw_version);
            MyLog.log(TAG, "펌웨어버전 upgrade_version: "+upgrade_version);

            // Versions are compared after trimming. "1.2 " against "1.2" hides the button; "1.2"
            // against "1.3" shows it, but only to the owner.
            if (!fw_version.trim().equals(upgrade_version.trim())) {
                if(pref_id == conDeviceData.owner_id) {
                    tv_upgrade_btn.setVisibility(View.VISIBLE);
                    if(conDeviceData != null) {
                        if(conDeviceData.online != null && conDeviceData.online.equals("on")) {
                            isOnLine = true;

                        } else {
                            isOnLine = false;
                        }
                    } else {
                        isOnLine = false;
                    }
                } else {
                    tv_upgrade_btn.setVisibility(View.GONE);
                }
            } else {
                tv_upgrade_btn.setVisibility(View.GONE); // 안 보이게 한다.
            }

            // 업그레이드
            tv_upgrade_btn.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Tapping while offline does nothing; the grey colour set in
                    // changeUpgradeBtnColor reflects this.
                    if(isOnLine) {
                        reqUpgrade();
                    }
                }
            });
        } catch (Exception e) {}

        // Runs after isOnLine is computed above, so the first colour matches the device state from
        // the Intent.
        changeUpgradeBtnColor();
    }

    private void changeUpgradeBtnColor() {
        // Posted to the UI thread so onReceiveMsg can call it to restyle the button whatever
        // thread delivers the message.
        runOnUiThread(new Runnable() {
            public void run() {
                // 온라인 기기라면
                if(isOnLine) {
                    tv_upgrade_btn.setTextColor(ContextCompat.getColor(mContext, R.color.color_bright_blue));
                } else {
                    tv_upgrade_btn.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
    }

    private void showDialogEditText() {
        View dialogView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_edit_device_nick, null);

        final EditText et_device_name = (EditText) dialogView.findViewById(R.id.et_device_name);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.tv_btn_confirm);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_btn_cancel);

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
        alt_bld.setView(dialogView);
        // The dialog opens with the current name and the cursor at its end.
        et_device_name.setText(device_nick);
        et_device_name.setSelection(et_device_name.getText().toString().length());

        final AlertDialog dialog = alt_bld.create();
        dialog.show();

        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 입력된 기기명칭
                String device_nick = et_device_name.getText().toString().trim();

                // The trimmed text is sent as is; the dialog closes at once, and the shown name
                // changes only after a reply with return 0.
                reqAddNick(device_nick);

                //창 종료
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //창 종료
                dialog.dismiss();
            }
        });
    }

    // 기기삭제 API
    private void reqConDevDel() {
        JSONObject jsonObject = new JSONObject();
        String strURL = "https://api.service.example/prod/control";
        try {
            jsonObject.put( "api", "condevdel");
            // The request identifies the user by stored id and token and the device by mDeviceId.
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", mDeviceId);

            new SendPostAsyncTask(mContext, strURL, jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject object) {
                    try {
                        // A null reply makes getInt throw; the generic catch logs it and the
                        // screen stays as it is. A non-zero return is also ignored.
                        int res = object.getInt("return");
                        if(res == 0) { // 정상
                            // 센서전달 device_id와 현재 삭제하려는 device_id가 일치하는지 판단한다.
                            int device_id_for_sensor = BaseApplication.getPrefDeviceIdForSensor(mPref);
                            // If the deleted device was the one stored for the sensor, both sensor
                            // preferences are reset to 0 so they no longer point at it.
                            if(mDeviceId == device_id_for_sensor) {
                                mPref.put("device_id_for_sensor", 0);
                                BaseApplication.savePrefDeviceIdForSensorIsMine(mContext, 0);
                            }

                            // After deletion, the other screens close and MainActivity opens.
                            Intent intent = new Intent(mContext, MainActivity.class);
                            finishAllActivity();
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException: "+e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: "+e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception e) {
            MyLog.log(TAG, "Exception: "+e.toString());
        }
    }

    // 기기명칭 변경 API
    private void reqAddNick(final String device_nick) {
        JSONObject jsonObject = new JSONObject();
        String strURL = "https://api.service.example/prod/add";
        try {
            jsonObject.put( "api", "addnick");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", mDeviceId);
            jsonObject.put("device_nick", device_nick);

            new SendPostAsyncTask(mContext, strURL, jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject object) {
                    try {
                        int res = object.getInt("return");
                        if(res == 0) { // 정상
                            // The name shown afterwards is the one the server returns, not the
                            // typed text.
                            DeviceInfoActivity.this.device_nick = object.getString("device_nick"); // device_nick
                            tv_device_name.setText(DeviceInfoActivity.this.device_nick);

                            // 디바이스정보 편집이 완료되었음을 전달한다.
                            Intent intent = new Intent();
                            intent.putExtra("fromDevInfo", DeviceInfoActivity.this.device_nick);
                            MyLog.log(TAG, "reqAddNick:device_nick: "+DeviceInfoActivity.this.device_nick);
                            // The result carries the new name under "fromDevInfo" for the caller.
                            // A later rename overwrites it, so only the last accepted name is
                            // returned.
                            setResult(RESULT_OK, intent);
                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException: "+e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: "+e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception e) {
            MyLog.log(TAG, "Exception: "+e.toString());
        }
    }

    // 펌웨어 업데이트 API
    private void reqUpgrade() {
        JSONObject jsonObject = new JSONObject();
        String strURL = "https://api.service.example/prod/control";
        try {
            jsonObject.put( "api", "conupgrade");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", mDeviceId);

            new SendPostAsyncTask(mContext, strURL, jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject object) {
                    try {
                        int res = object.getInt("return");
                        if(res == 0) { // 정상
                            // Each accepted request starts a new waiting task, using AsyncTask's
                            // default serial execute.
                            upgradeProgressTask = new UpgradeProgressTask();
                            upgradeProgressTask.execute();
                        } else {
                            // On a non-zero return, no waiting dialog appears; the user sees the
                            // failure message only.
                            BaseApplication.showDialog(mContext, null, getString(R.string.msg_upgrade_fail),
                                    getString(R.string.button_confirm), null, null);
                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException: "+e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: "+e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception e) {
            MyLog.log(TAG, "Exception: "+e.toString());
        }
    }

    // 수신한 메시지(업그레이드 완료, 온라인 상태)를 처리한다.
    @Override
    public void onReceiveMsg(String msg) {
        super.onReceiveMsg(msg);

        try {
            JSONObject msgObject = new JSONObject(msg);
            // A message without "api", or one that is not JSON, throws, and the empty catch below
            // ignores it.
            String api = msgObject.getString("api");
            // Only an upgrade message for this device updates this screen.
            if(api.equals("upgrade") && msgObject.optInt("device_id") == mDeviceId) {
                // optInt yields 0 when "device_id" is absent, so such a message matches only if
                // mDeviceId is 0.
                final String fw_version = msgObject.getString("fw_version"); // 펌웨어 버전

                runOnUiThread(new Runnable() {
                    public void run() {
                        // 펌웨어 버전 갱신하기
                        if(fw_version != null) {
                            tv_firmware_ver.setText("V"+fw_version);
                        }

                        // The upgrade is done, so the button is hidden.
                        tv_upgrade_btn.setVisibility(View.GONE);
                        try {
                            if(upgradeProgressTask != null) {
                                asyncDialog.dismiss();
                                // Cancelling interrupts the task's sleep. A cancelled AsyncTask
                                // skips onPostExecute, so the timeout failure dialog does not
                                // follow the success dialog.
                                upgradeProgressTask.cancel(true);
                            }
                        } catch (Exception e) {}

                        BaseApplication.showDialog(mContext, null, getString(R.string.msg_upgrade_success),
                                getString(R.string.button_confirm), null, null);
                    }
                });

            } else if(api.equals("online")) {
                // Defaults apply when a field is missing: device_id 0 and online null, which
                // counts as offline.
                int device_id = 0;
                String online = null;
                if(msgObject.has("device_id")) { device_id = msgObject.getInt("device_id"); }
                if(msgObject.has("online")) { online = msgObject.getString("online"); }

                if(device_id == mDeviceId) {
                    if(online != null && online.equals("on")) {
                        isOnLine = true;

                    } else {
                        isOnLine = false;
                    }
                }

                // The colour is refreshed on every "online" message, including ones for other
                // devices, which leave isOnLine unchanged.
                changeUpgradeBtnColor();
            }
        } catch(Exception e) {}
    }

    private void setFindViewById() {
        // top_navi
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_user_id = (TextView) findViewById(R.id.tv_user_id); // 계정아이디
        tv_serial_no = (TextView) findViewById(R.id.tv_serial_no); // 시리얼 넘버
        tv_firmware_ver = (TextView) findViewById(R.id.tv_firmware_ver); // 펌웨어 버전
        tv_device_name = (TextView) findViewById(R.id.tv_device_name); // 기기명칭
        tv_btn_delete = (TextView) findViewById(R.id.tv_btn_delete);
        iv_arrow_icon = (ImageView) findViewById(R.id.iv_arrow_icon);
        tv_upgrade_btn = (TextView) findViewById(R.id.tv_upgrade_btn); // 펌웨어 업데이트 버튼
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Stops a pending upgrade wait so its timeout cannot show a dialog after this screen
            // is gone.
            if(upgradeProgressTask != null) {
                if(asyncDialog != null) {
                    asyncDialog.dismiss();
                }
                upgradeProgressTask.cancel(true);
            }
        } catch (Exception e) {}
    }

    // 업그레이드 진행 중 대기 다이얼로그를 띄우고, 완료 메시지가 오지 않으면 실패로 처리한다
    private class UpgradeProgressTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background wait. The dialog is stored in the shared
            // field so onReceiveMsg and onDestroy can dismiss it.
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage(getString(R.string.msg_upgrade_progress));
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The wait lasts 100 × 1800 ms = 180,000 ms, about three minutes. cancel(true)
            // interrupts the sleep, and the break ends the loop.
            for (int i=0; i<100; i++) {
                try {
                    Thread.sleep(1800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
               asyncDialog.dismiss();
            } catch (Exception e) {}

            try {
                // Reaching this point means the task was not cancelled, so no success message
                // arrived in time, and the upgrade is reported as failed.
                BaseApplication.showDialog(mContext, null, getString(R.string.msg_upgrade_fail),
                        getString(R.string.button_confirm), null, null);
            } catch (Exception e) {}

            super.onPostExecute(result);
        }
    }
}
