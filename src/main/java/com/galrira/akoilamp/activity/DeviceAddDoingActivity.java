/*
 * Runs the add-lamp flow from start to finish. The user confirms the home Wi-Fi password and the
 * phone must be on a 2.4 GHz network. The phone then scans for the "AKOI_Lamp" access point and
 * joins it. It sends the home SSID and password to the lamp and gets back the lamp's serial_no and
 * fw_version. It then rejoins home Wi-Fi, registers the lamp with the server under the user's id
 * and token, and waits for an "online" push carrying the same serial before opening
 * DeviceAddDoneActivity. mStep moves 0→1→2→3→4 across the scan, network callback, broadcast
 * receiver and push handlers, and each handler acts only at its own step. A 100 ms timer fills a
 * 0–1000 progress ring, and reaching 1000 ends the flow with a failure dialog.
 */
package com.galrira.akoilamp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.DeviceNetwork;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.LocationSettingHelper;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.NetworkUtil;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;
import com.galrira.akoilamp.utils.WifiMonitor;
import com.galrira.akoilamp.views.CircularSeekBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Screen state is switched by showing or hiding overlay layouts: password, connect-guide,
 * channel-warning, progress and exit-confirm. onBackPressed reads their visibility to decide what
 * back does.
 */
public class DeviceAddDoingActivity extends BaseActivity {
    private static final String TAG = DeviceAddDoingActivity.class.getSimpleName();
    //상단 네비게이션
    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_btn_next;
    //메인
    LinearLayout ll_device_box;
    ImageView iv_device;
    //wifi 비밀번호 입력
    RelativeLayout rl_wifi_pw_view;
    TextView tv_btn_cancel;
    TextView tv_wifi_name;
    TextView tv_change_network;
    TextView tv_btn_wifi_pw_confirm;
    EditText et_wifi_pw;
    //wifi 연동 안내
    RelativeLayout rl_wifi_connect_view;
    TextView tv_btn_connect_now;
    //wifi 채널 변경 안내
    RelativeLayout rl_wifi_channel_view;
    TextView tv_btn_wifi_change;
    TextView tv_btn_wifi_continue;

    //progress block
    RelativeLayout rl_progress_view;
    RelativeLayout rl_progress_circle_container;
    TextView tv_btn_cancel_progress, tv_title_progress;
    LinearLayout ll_check1, ll_check2, ll_check3;
    CircularSeekBar circularSeekBar;
    TextView progressTv;
    //confirm exit block
    RelativeLayout rl_confirm_exit_view;
    TextView tv_btn_cancel_exit, tv_btn_confirm_exit;

    /**
     * Created once and cached, so later failure calls only re-show it and keep the first message
     * and listener.
     */
    AlertDialog mDialogDeviceAddFail;
    //network
    DeviceNetwork mDeviceNetwork;
    /**
     * Reply from the lamp, saved in reqAddToDevice and read by reqAddLamp for serial_no and
     * fw_version.
     */
    JSONObject mDeviceInfoData;
    Pref mPref;
    Handler mHandler;
    Context mContext;
    WifiMonitor mWifiMonitor;
    WifiManager wifiManager;
    ConnectivityManager mConnectivityManager;
    private String mWifiPw;
    /**
     * Home network SSID captured before the phone leaves it, kept as returned (it may still carry
     * quotes). It is used to rejoin home Wi-Fi and is sent to the lamp with quotes stripped.
     */
    private String mWifiSSID;
    private String mWifiBSSID;
    /**
     * Network the flow is currently aiming at: "AKOI_Lamp" after connectToDevice succeeds, and the
     * home SSID after the reconnect. The pre-M branch of onAvailable reads it.
     */
    private String mSSID;
    /**
     * Serial reported by the lamp. An "online" push must carry the same value to finish the flow.
     */
    private String mRegisterDeviceSerialNo;
    int device_id;
    String device_nick;
    boolean isWifiConnecting;
    NetworkRequest.Builder builder;
    /**
     * Built in setTransportWifiOn and shared by the network request, connectToDevice and the later
     * unregister calls in reqAddToDevice and onDestroy.
     */
    ConnectivityManager.NetworkCallback networkCallback;
    LocationSettingHelper locationSettingHelper;
    private int longClickDuration = (10 * 1000);
    private boolean isLongPress = false;
    public boolean isAddDone = false;
    private final static int WIFI_SETTING_CALL_INTENT = 2001;
    /**
     * 0 idle, 1 joined lamp network, 2 lamp got credentials and phone is rejoining home, 3 server
     * request pending, 4 server accepted and waiting for the online push.
     */
    private int mStep = 0;
    private final int STEP_DEVICE_CONNECT = 1;
    private final int STEP_DEVICE_CONNECT_DONE_SERVER_CONNECT = 2;
    private final int STEP_SUCCESS_WAIT_PUSH = 3;
    private final int STEP_ALL_DONE = 4;
    /**
     * Set when the addlamp request starts. It is cleared only on a zero return or on an exception
     * in the callback.
     */
    boolean isOnSendingReqAddLamp = false;
    Timer timer = null;
    boolean isShowDialog = false;
    TimerTask mTimerTask = null;
    /**
     * Tick count from 0 to 1000 at one tick per 100 ms, so the failure limit is about 100 seconds.
     */
    float progress = 0;


    /**
     * Registered for CONNECTIVITY_ACTION from onCreate until onDestroy. It acts only in step 2,
     * when the lamp already holds the home credentials and the phone is rejoining home Wi-Fi, so
     * the server call waits for real connectivity.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String log = "networkChangeReceiver action" + intent.getAction();
            MyLog.log(TAG, "EVENT_NETWORK_CHAGED networkChangeReceiver " + log + " mStep: " + mStep);
            if (mStep == STEP_DEVICE_CONNECT_DONE_SERVER_CONNECT) {

                // Any exception here, such as a null action, is swallowed and the broadcast is
                // ignored.
                try {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (DeviceNetwork.getNetworkStatus(mContext) != -1 && DeviceNetwork.isOnline() == true) {
                            // Waits 3 seconds after the network reports online before the server
                            // request. The new connection may not carry traffic at once. Each
                            // qualifying broadcast schedules its own delayed run, so the step and
                            // the flags inside decide whether a request actually goes out.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    // Only the first run still finds this step: an earlier run,
                                    // the server's reply or a cancel has moved it on otherwise.
                                    if (mStep != STEP_DEVICE_CONNECT_DONE_SERVER_CONNECT) {
                                        return;
                                    }
                                    // Moving to step 3 before the request makes every other
                                    // delayed run from repeated broadcasts return at the check
                                    // above.
                                    mStep = STEP_SUCCESS_WAIT_PUSH;
                                    if (isOnSendingReqAddLamp == false && isAddDone == false) {
                                        reqAddLamp(mDeviceInfoData);
                                    }
                                }
                            }, 3000);

                        }
                    }

                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * initWIFIScan registers this receiver with a filter for scan results only. A finished scan
     * leads to the search for the lamp's SSID.
     */
    private BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            MyLog.log(TAG, "mWifiScanReceiver: onReceive: " + action);
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                getWIFIScanResult();
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Re-sends the state change under a custom action string for other receivers in
                // the app.
                mContext.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
            }

        }
    };
    /**
     * Set once the lamp's SSID shows up in a scan. Nothing here resets it, so later scan batches
     * no longer call connectToDevice.
     */
    boolean isFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_doing);
        mContext = this;
        // Views must be bound before resizeDeviceBoxHeight and initWifiPopupsController touch
        // them.
        setFindViewById();
        mDeviceNetwork = new DeviceNetwork(mContext);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken from the application context, so the manager does not hold a reference to this
        // activity.
        wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationSettingHelper = new LocationSettingHelper(mContext);
        if (!locationSettingHelper.isLocationServiceEnabled()) {
            locationSettingHelper.showLocationActiveDialog();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);

        mPref = new Pref(mContext);
        resizeDeviceBoxHeight();
        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        initWifiPopupsController();
        // Opens the password popup only while neither the password nor the channel popup is open.
        // A repeated tap therefore does nothing, and no connection starts from here.
        tv_btn_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //위치 서비스 활성화 필요
                if (!locationSettingHelper.isLocationServiceEnabled()) {
                    locationSettingHelper.showLocationActiveDialog();
                    return;
                }
                //와이파이 사용 점검
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (rl_wifi_pw_view.getVisibility() == View.GONE && rl_wifi_channel_view.getVisibility() == View.GONE) {
                        rl_wifi_pw_view.setVisibility(View.VISIBLE);
                        // Pre-fills the last password saved by startWifiConnectToDevice under
                        // "wifi_pw".
                        String pw = mPref.getValue("wifi_pw", null);
                        if (pw != null) {
                            et_wifi_pw.setText(pw);
                        }
                        // SSIDs come wrapped in quotes, e.g. "\"Home\"", which becomes Home for
                        // display.
                        tv_wifi_name.setText(getString(R.string.dialog_wifi_tpnet) + (new NetworkUtil()).getWifiSSID(mContext).replace("\"", ""));
                    }
                } else {
                    BaseApplication.showDialog(mContext, null, getString(R.string.msg_need_wifi), getString(R.string.button_confirm), null, new DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean isOK) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Registers networkCallback so that joining the lamp network binds the process to it and
     * starts the device request. The branch depends on API level: 21–28 request any Wi-Fi
     * transport, and 29+ request the lamp SSID by name. Below 21 no callback is built and no
     * request is made.
     */
    private void setTransportWifiOn() {
        MyLog.log(TAG, "setTransportWifiOn() called! ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    MyLog.log(TAG, "setTransportWifiOn onCapabilitiesChanged : network " + network + " ");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    MyLog.log(TAG, "setTransportWifiOn onUnavailable ");
                }

                @Override
                public void onAvailable(Network network) {
                    MyLog.log(TAG, "setTransportWifiOn onAvailable : network " + network + " ");
                    // On M and later, the SSID of the current connection decides the binding.
                    // Traffic is pinned to the lamp network only when that SSID contains
                    // "AKOI_Lamp". Any other network clears the binding, so normal traffic uses
                    // the default route.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        MyLog.log(TAG, "setTransportWifiOn wifiInfo: " + wifiInfo.getSSID() + ", wifiInfo.getSupplicantState(): " + wifiInfo.getSupplicantState());
                        String ssid = null;
                        try {
                            ssid = wifiInfo.getSSID().replaceAll("\"", "");
                        } catch (Exception e) {
                        }
                        MyLog.log(TAG, "setTransportWifiOn wifiInfo:  ssid : " + ssid);
                        if (ssid != null && ssid.contains("AKOI_Lamp") == true) {
                            // 연결을 완료해주고 http 요청 할 것.
                            mConnectivityManager.bindProcessToNetwork(network);
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    // reqAddToDevice does nothing unless connectToDevice's
                                    // callback has already set step 1.
                                    reqAddToDevice();
                                }
                            }, 100);
                        } else {
                            mConnectivityManager.bindProcessToNetwork(null);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Pre-M path: clears any earlier process default. It re-pins to this
                            // network only when mSSID says the lamp was joined.
                            ConnectivityManager.setProcessDefaultNetwork(null);
                        }
                        if (mSSID != null && mSSID.contains("AKOI_Lamp") == true) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    reqAddToDevice();
                                }
                            }, 100);
                        }

                    }


                }
            };

        }
        // The else branch also runs below API 21, but its inner API 29 check skips it, so those
        // devices make no network request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            mConnectivityManager.requestNetwork(builder.build(), networkCallback);
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29 and later, apps join a specific access point through a
                    // WifiNetworkSpecifier built from its SSID and WPA2 passphrase.
                    WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder().setSsid("AKOI_Lamp").setWpa2Passphrase(DeviceNetwork.WIFI_PASSWORD).build();
                    // Removing NET_CAPABILITY_INTERNET lets the request match the lamp's access
                    // point, which offers no internet route.
                    NetworkRequest networkRequestWifi = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(wifiNetworkSpecifier).build();
                    ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
                    if (networkCallback != null) {
                        MyLog.log(TAG, "DeviceNetwork connect: networkCallback!=null");
                        connectivityManager.requestNetwork(networkRequestWifi, networkCallback);
                    } else {
                        MyLog.log(TAG, "DeviceNetwork connect: networkCallback == null !!!!!!!!!!!");
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            tv_wifi_name.setText(getString(R.string.dialog_wifi_tpnet) + (new NetworkUtil()).getWifiSSID(mContext).replace("\"", ""));
        } catch (Exception e) {

        }
    }

    /**
     * Registers the lamp with the server using the stored account id and token plus the lamp's
     * serial_no and fw_version. A zero "return" moves the flow to step 4, where onReceiveMsg waits
     * for the lamp's online push.
     */
    private void reqAddLamp(JSONObject data) {
        isOnSendingReqAddLamp = true;
        String serial_no = null;
        String fw_version = null;
        // Cleared first so a failed call cannot hand stale nick or id values to the done screen.
        device_nick = null;
        device_id = 0;
        try {
            serial_no = data.getString("serial_no");
            fw_version = data.getString("fw_version");
        } catch (Exception e) {

        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("api", "addlamp");
            jsonParams.put("id", BaseApplication.getPrefId(mPref));
            jsonParams.put("token", BaseApplication.getPrefToken(mPref));
            jsonParams.put("serial_no", serial_no);
            jsonParams.put("fw_version", fw_version);
            MyLog.log(TAG, "reqAddLamp serial_no : " + serial_no + " fw_version : " + fw_version);

            SendPostAsyncTask sendPostAsyncTask = new SendPostAsyncTask(mContext, "https://api.lamp-service.example/prod/add",
                    jsonParams, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject response) {
                    // isSuccess is not consulted. The outcome comes from the "return" field, and a
                    // null or malformed response lands in the catch, which clears the sending
                    // flag.
                    try {
                        int returnValue = response.getInt("return");
                        MyLog.log(TAG, "reqAddLamp server data: " + response.toString());
                        if (returnValue == 0) {
                            device_nick = response.getString("device_nick");
                            device_id = response.getInt("device_id");
                            mStep = STEP_ALL_DONE;
                            MyLog.log(TAG, "change step: " + mStep);
                            // The first lamp added while the sensor device id reads 0 becomes the
                            // sensor device. Its owner is recorded as the current user.
                            if(BaseApplication.getPrefDeviceIdForSensor(mPref)==0) {
                                mPref.put("device_id_for_sensor", device_id);
                                BaseApplication.savePrefDeviceIdForSensorIsMine(mContext, BaseApplication.getPrefId(mPref));
                            }
                            isOnSendingReqAddLamp = false;
                            isAddDone = true;
                        }
                    } catch (Exception e) {
                        isOnSendingReqAddLamp = false;
                        MyLog.log(TAG, "reqAddLamp server Exception: " + e.toString());
                    }
                }
            });


            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
            // AsyncTasks on the serial default executor.
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception: " + e.toString());
        }
    }

    private void longClickEvent10Sec() {

        ll_device_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (isLongPress) {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                                iv_device.setImageResource(R.drawable.icon_device_on);
                            }
                        }
                    }, longClickDuration);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isLongPress = false;
                }
                return true;
            }
        });


    }

    /**
     * Example: a 1080 px wide screen gives a box 1080 × 360 px. The cast requires the box's parent
     * to be a CoordinatorLayout.
     */
    private void resizeDeviceBoxHeight() {//높이를 width 의 1/3 로 맞춘다
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ll_device_box.getLayoutParams();
        params.width = deviceWidth;
        params.height = (deviceWidth / 3);
        ll_device_box.setLayoutParams(params);
    }

    private void setFindViewById() {

        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        tv_btn_next = (TextView) findViewById(R.id.tv_btn_next);

        ll_device_box = (LinearLayout) findViewById(R.id.ll_device_box);
        iv_device = (ImageView) findViewById(R.id.iv_device);

        rl_wifi_pw_view = (RelativeLayout) findViewById(R.id.rl_wifi_pw_view);
        tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        tv_change_network = (TextView) findViewById(R.id.tv_change_network);
        tv_btn_wifi_pw_confirm = (TextView) findViewById(R.id.tv_btn_wifi_pw_confirm);
        et_wifi_pw = (EditText) findViewById(R.id.et_wifi_pw);


        rl_wifi_connect_view = (RelativeLayout) findViewById(R.id.rl_wifi_connect_view);
        tv_btn_connect_now = (TextView) findViewById(R.id.tv_btn_connect_now);

        rl_wifi_channel_view = (RelativeLayout) findViewById(R.id.rl_wifi_channel_view);
        tv_btn_wifi_change = (TextView) findViewById(R.id.tv_btn_wifi_change);
        tv_btn_wifi_continue = (TextView) findViewById(R.id.tv_btn_wifi_continue);

        rl_progress_view = (RelativeLayout) findViewById(R.id.rl_progress_view);
        rl_progress_circle_container = (RelativeLayout) findViewById(R.id.rl_progress_circle_container);
        tv_btn_cancel_progress = (TextView) findViewById(R.id.tv_btn_cancel_progress);
        tv_title_progress = (TextView) findViewById(R.id.tv_title_progress);

        ll_check1 = (LinearLayout) findViewById(R.id.ll_check1);
        ll_check2 = (LinearLayout) findViewById(R.id.ll_check2);
        ll_check3 = (LinearLayout) findViewById(R.id.ll_check3);

        rl_confirm_exit_view = (RelativeLayout) findViewById(R.id.rl_confirm_exit_view);
        tv_btn_cancel_exit = (TextView) findViewById(R.id.tv_btn_cancel_exit);
        tv_btn_confirm_exit = (TextView) findViewById(R.id.tv_btn_confirm_exit);
    }

    private void initWifiPopupsController() {

        tv_btn_wifi_pw_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes. Wi-Fi on a 2.4 GHz channel starts the device connection. Wi-Fi
                // on another channel opens the channel warning. Any non-Wi-Fi state, including
                // mobile data, opens the connect guide.
                if (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_WIFI) {//2g 채널 처리

                    if (NetworkUtil.is2GHZWifiChannel(mContext, wifiManager) == true) {
                        startWifiConnectToDevice();
                    } else {
                        if (rl_wifi_channel_view.getVisibility() == View.GONE) {
                            rl_wifi_channel_view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {// wifi 연결 안내
                    if (rl_wifi_connect_view.getVisibility() == View.GONE) {
                        rl_wifi_connect_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tv_btn_wifi_continue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //채널 & 와이파이 변경 원동 시작



                if (rl_wifi_connect_view.getVisibility() == View.GONE && rl_wifi_channel_view.getVisibility() == View.GONE) {
                    startWifiConnectToDevice();
                    tv_wifi_name.setText(getString(R.string.dialog_wifi_tpnet) + mWifiSSID);
                }


                //와이파이 사용 점검
                if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (rl_wifi_connect_view.getVisibility() == View.GONE && rl_wifi_channel_view.getVisibility() == View.GONE) {
                        startWifiConnectToDevice();
                        tv_wifi_name.setText(getString(R.string.dialog_wifi_tpnet) + mWifiSSID);
                    }
                } else {
                    BaseApplication.showDialog(mContext, null, getString(R.string.msg_need_wifi), getString(R.string.button_confirm), null, new DialogButtonClickListener() {
                        @Override
                        public void callback(DialogInterface dialog, boolean isOK) {

                        }
                    });
                }


            }
        });
        // All three buttons open the system Wi-Fi settings. The label is refreshed in onResume
        // when the user comes back.
        tv_change_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiConnectSetting();
            }
        });
        //연결 버튼 클릭시 "설정"에서 Wifi 설정
        tv_btn_connect_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiConnectSetting();
            }
        });
        tv_btn_wifi_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiConnectSetting();
            }
        });
    }

    /**
     * Must run while the phone is still on home Wi-Fi. The SSID and BSSID captured here are what
     * the lamp receives and what the phone later rejoins.
     */
    private void startWifiConnectToDevice() {
        mWifiPw = "";
        if (et_wifi_pw.getText().length() != 0) {
            mWifiPw = et_wifi_pw.getText().toString();
        }

        // The field is saved even when empty, which overwrites any earlier saved password.
        mPref.put("wifi_pw", et_wifi_pw.getText().toString());

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_wifi_pw.getWindowToken(), 0);


        // Read before switching networks. Afterwards the connection info would describe the lamp's
        // access point instead.
        mWifiBSSID = (new NetworkUtil()).getWifiBSSID(mContext);
        mWifiSSID = (new NetworkUtil()).getWifiSSID(mContext);
        MyLog.log(TAG, "startWifiConnectToDevice mWifiSSID: " + mWifiSSID);
        isWifiConnecting = true;
        // The callback must exist before initWIFIScan, because connectToDevice passes
        // networkCallback on to DeviceNetwork.
        setTransportWifiOn();
        closeAllWifiPopup();
        // Showing the progress view also resets progress and starts the 100-second timer.
        showProgressViews(true);
        initWIFIScan();

    }

    /**
     * Hiding resets the step to 0 so no receiver or push handler continues the flow. If the phone
     * was left with no connection at all, it tries to rejoin the saved home network.
     */
    private void showProgressViews(boolean showView) {
        if (showView) {
            rl_progress_view.setVisibility(View.VISIBLE);
            addCircularGraph(rl_progress_circle_container);
        } else {
            mStep = 0;
            rl_progress_circle_container.removeView(circularSeekBar);
            rl_progress_circle_container.removeView(progressTv);
            rl_progress_view.setVisibility(View.GONE);

            if (NetworkUtil.getConnectivityStatus(mContext) == NetworkUtil.TYPE_NOT_CONNECTED) {
                mDeviceNetwork.connect(new DeviceNetwork.OnDeviceWifiConnect() {
                    @Override
                    public void onConnected(boolean isConnected) {
                        MyLog.log(TAG, "networkChangeReceiver 451 isConnected: " + isConnected);
                        MyLog.log(TAG, "networkChangeReceiver 451 mWifiSSID: " + mWifiSSID);
                    }
                }, mWifiSSID, mWifiSSID, mWifiPw);
            }
        }
    }

    /**
     * Cancels any previous timer so only one countdown runs. Ticks arrive on the Timer thread, so
     * each UI change is posted with runOnUiThread. Example: after 537 ticks (about 53.7 s) the
     * ring reads 53 %; at 1000 the failure dialog appears and the timer stops.
     */
    private void startProgressTimer() {
        cancelTimer();
        timer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (progress >= 1000) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showDeviceAddFail(mContext, null, getString(R.string.fail_device_add), getString(R.string.button_confirm), null, new DialogButtonClickListener() {
                                    @Override
                                    public void callback(DialogInterface dialog, boolean isOK) {
                                        try {
                                            // The scan receiver is registered only when startScan
                                            // succeeded, so unregistering may throw and is
                                            // ignored.
                                            unregisterReceiver(mWifiScanReceiver);
                                        }catch (Exception e){

                                        }
                                        showProgressViews(false);
                                        closeAllWifiPopup();
                                        finish();
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {

                    }
                    cancelTimer();
                } else {
                    progress = progress + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(progress);
                        }
                    });

                }
            }
        };
        timer.schedule(mTimerTask, 0, 100);
    }


    /**
     * Builds a non-cancelable dialog with only a positive button when negativeBtn is null. Each
     * button reports to the listener and then dismisses. The context must be an Activity for the
     * finishing check.
     */
    public void showDeviceAddFail(Context context, String title, String message, String positiveBtn, String negativeBtn,
                                  final DialogButtonClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        try {
            if (negativeBtn != null) {
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.callback(dialog, true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (listener != null)
                                    listener.callback(dialog, false);
                                dialog.dismiss();
                            }
                        });
            } else {
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.callback(dialog, true);
                                dialog.dismiss();
                            }
                        });
            }
            // Only the first call creates and shows the dialog, and not if the activity is
            // finishing. Later calls re-show the cached dialog when hidden, so a new message or
            // listener passed on those calls is not used.
            if (mDialogDeviceAddFail == null) {
                mDialogDeviceAddFail = builder.create();
                if (title != null)
                    mDialogDeviceAddFail.setTitle(title);
                if (!((Activity) context).isFinishing())
                    mDialogDeviceAddFail.show();
            } else if (!mDialogDeviceAddFail.isShowing()) {
                mDialogDeviceAddFail.show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Safe to call repeatedly. Nulling both references lets startProgressTimer create fresh ones.
     */
    private void cancelTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {

            }
            timer = null;
        }
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
            } catch (Exception e) {

            }
            mTimerTask = null;
        }

    }

    @Override
    public void onBackPressed() {
        // While the add is running, back asks for confirmation. "Stop" arrives as the negative
        // button, so isOK == false means stop.
        if (rl_progress_view.getVisibility() == View.VISIBLE) {
            BaseApplication.showDialog(mContext, null, getString(R.string.stop_device_add_process_msg), getString(R.string.button_cancel), getString(R.string.button_stop), new DialogButtonClickListener() {
                @Override
                public void callback(DialogInterface dialog, boolean isOK) {
                    if (isOK == false) {
                        // The timer stops before the view is hidden so the failure dialog cannot
                        // appear after the user chose to stop.
                        cancelTimer();
                        showProgressViews(false);
                        finish();
                    }
                }
            });
        } else if (rl_wifi_pw_view.getVisibility() == View.GONE &&
                rl_wifi_channel_view.getVisibility() == View.GONE && rl_wifi_connect_view.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            closeAllWifiPopup();
        }
    }


    private void closeAllWifiPopup() {
        closePopup(rl_wifi_pw_view);
        closePopup(rl_wifi_channel_view);
        closePopup(rl_wifi_connect_view);
    }

    private void closePopup(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * If no activity handles the settings intent, the exception is swallowed and nothing opens.
     */
    private void showWifiConnectSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, WIFI_SETTING_CALL_INTENT);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lamp network request and any binding to it end with the screen. The request may
        // already be released, and then unregistering throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mConnectivityManager.bindProcessToNetwork(null);
            }
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {

        }
        // The receiver field is never null once constructed, so both unregisters run. Each has its
        // own try because the scan receiver may never have been registered.
        if (networkChangeReceiver != null) {
            try {
                unregisterReceiver(networkChangeReceiver);
            } catch (Exception e) {

            }
            try {
                unregisterReceiver(mWifiScanReceiver);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Each call restarts the countdown from zero. The ring is a square of screen width minus 140
     * dp. Example: mDeviceWidth 1080 px and 140 dp at density 3 (420 px) give a 660 px ring,
     * centered with the percentage text over it.
     */
    public void addCircularGraph(RelativeLayout rootView) {
        progress = 0;
        circularSeekBar = (CircularSeekBar) getLayoutInflater().inflate(R.layout.view_circular_seek_bar, rootView, false);
        initCircularGraph(circularSeekBar, progress);
        rootView.addView(circularSeekBar);
        int graphWidth = BaseApplication.mDeviceWidth - BaseApplication.getPxFromDp(mContext, 140);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circularSeekBar.getLayoutParams();
        params.width = graphWidth;
        params.height = graphWidth;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        circularSeekBar.setLayoutParams(params);
        progressTv = new TextView(mContext);
        String valueText = String.valueOf(progress);
        MyLog.log(TAG, "progress for color " + progress);
        progressTv.setText(valueText);
        progressTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext, 28));
        rootView.addView(progressTv);
        RelativeLayout.LayoutParams progressTextParams = (RelativeLayout.LayoutParams) progressTv.getLayoutParams();
        progressTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        startProgressTimer();
    }

    /**
     * The cast binds before the division. Example: 537.0 becomes 537, then 537 / 10 = 53, shown as
     * "53 %".
     */
    public void setProgress(float progress) {
        circularSeekBar.setProgress(progress);
        progressTv.setText(((int) progress / 10) + " %");
    }

    public void initCircularGraph(View v, float progress) {
        CircularSeekBar seekBar = (CircularSeekBar) v;
        int size = BaseApplication.getPxFromDp(mContext, 5);
        seekBar.setCircleStrokeWidth(size);
        seekBar.setPointerStrokeWidth(size);
        // A maximum of 1000 matches the timer's failure limit, so the ring is full at the moment
        // the flow fails.
        seekBar.setMax(1000);
        seekBar.setIsGradient(true);
        MyLog.log(TAG, "progress: " + progress);
        seekBar.setPointerColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        seekBar.setGradientColors(new int[]{ContextCompat.getColor(mContext, R.color.colorPrimaryDarkTransParent), ContextCompat.getColor(mContext, R.color.colorPrimaryDark)});
        seekBar.setGradientPos(new float[]{0.0f, 1.0f});
        seekBar.setProgress(progress);
        seekBar.setLockEnabled(true);
        seekBar.setNegativeEnabled(true);
    }

    @Override
    public void onReceiveMsg(final String msg) {
        super.onReceiveMsg(msg);
        try {
            MyLog.log(TAG, "DeviceAddDoingActivity onReceiveMsg :  " + msg);
            JSONObject jsonObject = new JSONObject(msg);
            MyLog.log(TAG, "onReceiveMsg mStep: " + mStep);
            if (mStep == STEP_ALL_DONE && jsonObject.getString("api").equals("online")) {
                String serial_no = "";
                try {
                    serial_no = jsonObject.getString("serial_no");
                } catch (Exception e) {

                }
                if (mRegisterDeviceSerialNo != null && mRegisterDeviceSerialNo.trim().equals(serial_no)) {
                    isAddDone = true;
                    // The timer is stopped before leaving so the failure dialog cannot fire during
                    // the switch to the done screen.
                    cancelTimer();
                    MyLog.log(TAG, " onReceiveMsg :  " + msg);
                    Intent intent = new Intent(mContext, DeviceAddDoneActivity.class);
                    intent.putExtra("device_nick", device_nick);
                    intent.putExtra("device_id", device_id);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * If startScan returns false (for example when scanning is throttled), the lamp is joined
     * directly without checking scan results. Otherwise the scan receiver waits for results.
     */
    public void initWIFIScan() {
        MyLog.log(TAG, "initWifiScan");
        boolean isScanStart = wifiManager.startScan();
        MyLog.log(TAG, "initWIFIScan isScanStart: " + isScanStart);
        if(isScanStart==false){
            connectToDevice();
        }else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(mWifiScanReceiver, intentFilter);
        }
    }

    public void getWIFIScanResult() {
        if (isFound == false) {

            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult result = scanResults.get(i);
                Log.e(TAG, "getWiFiScanResult : result.SSID : " + result.SSID + " type: " + result.capabilities);

                // Quotes and surrounding spaces are stripped and the SSID must equal "AKOI_Lamp"
                // exactly, unlike the contains checks used on the connected SSID.
                if (result.SSID.replace("\"", "").trim().equals("AKOI_Lamp")) {
                    isFound = true;
                    Log.e(TAG, "getWiFiScanResult fInd Device : result.SSID : " + result.SSID + " type: " + result.capabilities);
                    connectToDevice();

                }
            }
        }


    }

    /**
     * Joins the lamp's access point through DeviceNetwork and hands it the shared networkCallback.
     * On success it sets step 1, which reqAddToDevice requires, and records the lamp SSID for the
     * pre-M path of onAvailable.
     */
    private void connectToDevice() {
        MyLog.log(TAG, "connectToDevice() called!! ");
        mDeviceNetwork.connect("AKOI_Lamp", new DeviceNetwork.OnDeviceWifiConnect() {
            @Override
            public void onConnected(final boolean isConnected) {
                if (isConnected == true) {
                    mStep = STEP_DEVICE_CONNECT;
                    MyLog.log(TAG, "Device connect onConnected change step: " + mStep);
                    mSSID = "AKOI_Lamp";
                    MyLog.log(TAG, "Device connect onConnected change mSSID: " + mSSID);
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
        }, networkCallback);
    }

    private void startBindDeviceWithWifi(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        MyLog.log(TAG, "setTransportWifiOn wifiInfo: " + wifiInfo.getSSID() + ", wifiInfo.getSupplicantState(): " + wifiInfo.getSupplicantState());
        String ssid = null;
        try {
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
        } catch (Exception e) {
        }
        MyLog.log(TAG, "setTransportWifiOn wifiInfo:  ssid : " + ssid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ssid!=null && ssid.contains("AKOI_Lamp")==true){
                // 연결을 완료해주고 http 요청 할 것.
                Network network=mConnectivityManager.getActiveNetwork();
                try {
                    mConnectivityManager.bindProcessToNetwork(network);
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            reqAddToDevice();
                        }
                    }, 100);
                }catch (Exception e){

                }
            }
        }
    }

    /*
    디바이스와 기기를 등록 하기 위해서 디바이스 통신 한다.
     */
    private void reqAddToDevice() {
        // Sends the home SSID (quotes stripped) and password to the lamp while bound to its
        // network. A non-null reply moves the flow to step 2 and rejoins home Wi-Fi. A null reply
        // changes nothing, and the timer eventually fails the flow.
        if(mStep==STEP_DEVICE_CONNECT){
            MyLog.log(TAG, "reqAddToDevice mStep: "+mStep+" mWifiSSID: " + mWifiSSID.replace("\"", ""));
            // Cleared first so an online push cannot match a serial from an earlier attempt.
            mRegisterDeviceSerialNo = null;
            mDeviceNetwork.reqAddLampToDevice(mWifiSSID.replace("\"", ""), mWifiPw, new DeviceNetwork.ConnectListener() {
                @Override
                public void onConnectListener(final JSONObject data) {
                    if (data != null) {
                        MyLog.log(TAG, "reqAddLampToDevice receive Data: " + data.toString());
                        try {
                            mRegisterDeviceSerialNo = data.getString("serial_no");
                            MyLog.log(TAG, "reqAddLampToDevice receive Data serial_no: " + mRegisterDeviceSerialNo);
                        } catch (Exception e) {

                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //데이터를 일단 디바이스에서 잘 쏴주는 것을 얻었으니
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Unbinding and dropping the lamp request must happen
                                        // before rejoining home, or traffic would stay pinned to a
                                        // network that has no internet.
                                        mConnectivityManager.bindProcessToNetwork(null);
                                        mConnectivityManager.unregisterNetworkCallback(networkCallback);
                                    }
                                    // From here, networkChangeReceiver sends the server request
                                    // once the home connection reports online.
                                    mStep = STEP_DEVICE_CONNECT_DONE_SERVER_CONNECT;
                                    mDeviceInfoData = data;
                                    MyLog.log(TAG, "onConnectListener mStep: " + mStep + " mWifiSSID: " + mWifiSSID.replace("\"", ""));
                                    //디바이스와 wifi 연결만 끊어주세요
                                    mDeviceNetwork.connect(new DeviceNetwork.OnDeviceWifiConnect() {
                                        @Override
                                        public void onConnected(boolean isConnected) {
                                            if (isConnected == true) {
                                                // mSSID now names the home network, so the pre-M
                                                // path of onAvailable stops treating the connection
                                                // as the lamp.
                                                mSSID = mWifiSSID;
                                            }
                                            MyLog.log(TAG, "change step: " + mStep + " wifiSSID: " + mWifiSSID);
                                        }
                                    }, mWifiSSID, mWifiSSID, mWifiPw);
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                    }
                }
            });
        }

    }


}
