/*
 * Shows and controls one lamp: power, four scenes and warm and cool white levels. The starting
 * state comes from a ControlData.ConDetail passed in the launching intent. User actions post JSON
 * requests ("conoff", "conscene", "conwhite", "condevice") through SendPostAsyncTask. Pushed
 * messages reaching onReceiveMsg replace conDetailData and redraw the views. conDetailData,
 * mIsPowerOn and the warmwhite/coolwhite fields are the state that requests and redraws share.
 * After a local power tap, or a push whose power differs from the local flag, a two-second
 * main-looper timer delays syncing the power flag and views to the stored server data, and each
 * matching push cancels that timer.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRippleActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DeviceRippleActivity.class.getSimpleName();


    TextView tv_top_navi_title, tv_cool_per, tv_warm_per;
    ImageView iv_back_btn;
    ImageView iv_menu_btn;

    RelativeLayout rl_device_on_bg;

    ImageView iv_center_image;

    //디바이스 on off 누른 뒤 2초간 서버 데이터와의 동기화를 미루는 핸들러
    Handler mOnOffWaitHandler;
    Runnable mOnOffWaitRunable;

    LinearLayout ll_tab_box;
    LinearLayout ll_seek_bar_box;

    ImageView iv_sleeping, iv_reading, iv_party, iv_noti;

    AppCompatSeekBar seek_bar_warm_white, seek_bar_cool_white;

    Context mContext;
    Pref mPref;

    /**
     * Latest device snapshot. Each pushed message replaces the whole object. Scene clicks, scene
     * and power requests, and every redraw read it. Scene and power requests take device_id from
     * here, while white and device-info requests use the separate device_id field copied in
     * onCreate.
     */
    ControlData.ConDetail conDetailData;

    /**
     * Follow the slider positions as they move, including moves made by setProgress from code.
     * They reach the server only when a drag is released, and only the field for the released
     * slider is sent.
     */
    int warmwhite;
    int coolwhite;

    /**
     * Local power flag. A tap flips it before the server answers, so the image changes at once. It
     * is set from conDetailData.onoff only in onCreate and when the wait timer fires.
     */
    boolean mIsPowerOn = false;
    int device_id;
    ImageView iv_device_on_bg_1, iv_device_on_bg_2, iv_device_on_bg_3, iv_device_on_bg_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ripple);
        mContext = this;

        // Must run before initSizeDeviceOnOffBgViews, which reads iv_center_image to size the
        // rings.
        setFindViewById();

        //디바이스 켜지는 배경 사이즈 initailize
        initSizeDeviceOnOffBgViews();

        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        Intent intent = getIntent();
        conDetailData = (ControlData.ConDetail) intent.getSerializableExtra("condetail");

        warmwhite = conDetailData.warmwhite;
        coolwhite = conDetailData.coolwhite;

        // Only the exact value "on" counts as powered. Any other value starts the screen as off.
        if (conDetailData.onoff.equals("on")) {
            mIsPowerOn = true;
        } else {
            mIsPowerOn = false;
        }
        String nickName = intent.getStringExtra("device_nick");
        tv_top_navi_title.setText(nickName);
        device_id = conDetailData.device_id;

        // Fetches the device details first and opens the info screen only when that request
        // returns 0.
        iv_menu_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                reqConDevice();
            }
        });

        // Flips the flag, sends the new state and redraws without waiting. For example, a tap
        // while on sets the flag false, posts "off", shows the off image and hides the ring
        // background. reqConOff also starts the wait timer, so with no confirming push the change
        // is undone after two seconds.
        iv_center_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mIsPowerOn) {
                    MyLog.log(TAG, "끄기 요청 OFF");
                    mIsPowerOn = false;
                    reqConOff("off");
                } else {
                    MyLog.log(TAG, "켜기 요청 ON");
                    mIsPowerOn = true;
                    reqConOff("on");
                }
                changeOnOffViews();

            }
        });

        // Dragging only updates the field. The request goes out once, on release, rather than once
        // for every step of the drag.
        seek_bar_warm_white.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                //progressbar 바뀔시 작업
                warmwhite = i;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Type 0 makes reqConWhite send warmwhite only.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //progressbar 손뗴고 서버에 sync

                reqConWhite(0);
            }
        });

        // Same pattern as the warm slider. Type 1 sends coolwhite only.
        seek_bar_cool_white.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                //progressbar 바뀔시 작업
                coolwhite = i;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //progressbar 손뗴고 서버에 sync

                reqConWhite(1);
            }
        });

        BaseApplication.changeStatusBarColor(mContext, R.color.color_bg_ripple_view);
        changeDetailViews();
    }

    /**
     * Any type other than 0 sends coolwhite. A reply with return 0 is parsed as ConWhite, and an
     * online value of "off" closes the screen. Any other return value is ignored.
     */
    private void reqConWhite(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "conwhite");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", device_id);

            if (type == 0) {
                jsonObject.put("warmwhite", warmwhite);
            } else {
                jsonObject.put("coolwhite", coolwhite);
            }

            // THREAD_POOL_EXECUTOR lets this post run alongside other requests instead of queuing
            // behind them on AsyncTask's default serial executor.
            new SendPostAsyncTask(mContext, "https://api.control.example/prod/control", jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean result, JSONObject response) {
                    try {
                        // A missing "return" key throws JSONException and is only logged. A null
                        // response falls through to the generic catch.
                        int status = response.getInt("return");
                        if (status == 0) {
                            //responseJSON의 목록 파싱
                            ControlData.ConWhite data = new Gson().fromJson(response.toString(), ControlData.ConWhite.class);

                            if ("off".equals(data.online)) {
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqConWhite: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqConWhite: " + e.toString());
        }
    }

    /**
     * When the reply returns 0, opens DeviceInfoActivity with request code 10, passing the device
     * id and the parsed ConDevice. onActivityResult handles what comes back.
     */
    private void reqConDevice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "condevice");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", device_id);

            new SendPostAsyncTask(mContext, "https://api.control.example/prod/control", jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean result, JSONObject response) {
                    try {
                        int status = response.getInt("return");
                        if (status == 0) {
                            //responseJSON의 목록 파싱
                            ControlData.ConDevice data = new Gson().fromJson(response.toString(), ControlData.ConDevice.class);

                            Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                            intent.putExtra("device_id", device_id);
                            intent.putExtra("condevice", data);

                            startActivityForResult(intent, 10);

                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqConDevice: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqConDevice: " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any OK result takes its "fromDevInfo" extra as the new
        // title.
        if (resultCode == RESULT_OK) {
            String nick = data.getStringExtra("fromDevInfo");
            tv_top_navi_title.setText(nick);
        }
    }


    /**
     * Reads only mIsPowerOn and ignores conDetailData.onoff. Callers that want the server's power
     * state must update the flag first.
     */
    private void changeOnOffViews() {

        if (!mIsPowerOn) {
            iv_center_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ripple_06_off));
            rl_device_on_bg.setVisibility(View.GONE);

        } else {
            iv_center_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ripple_07_on));
            rl_device_on_bg.setVisibility(View.VISIBLE);
        }
    }

    //서버에서 온 데이타로 on off 작업시
    private void changeOnOffByData() {
        try {
            MyLog.log(TAG, "changeOnOffByData: conDetailData: " + conDetailData.toString());
        } catch (Exception e) {
            //로그 출력 중 예외는 무시한다.
        }

        // A null onoff, from a push that carried none, says nothing of the power, so the flag
        // stays as it is.
        if ("on".equals(conDetailData.onoff)) {
            mIsPowerOn = true;
        } else if (conDetailData.onoff != null) {
            mIsPowerOn = false;
        }
    }

    /**
     * Called from onClick in two ways. A scene that differs from the current one is sent as is.
     * After a notice clear, "" is passed while conDetailData.scene is also "", so the first branch
     * sends "" to clear the scene on the server.
     */
    private void checkChoiceScene(String scene) {
        //이미 선택되었던 스테이지가 눌려지면 스테이지를 해제시킨다.
        // A push without a scene leaves it null, which matches no scene.
        if (scene.equals(conDetailData.scene)) {
            reqConScene("");
        } else {
            reqConScene(scene);
        }
    }

    @Override
    public void onClick(View v) {
        // An unknown view id leaves the scene empty.
        String scene = "";
        switch (v.getId()) {
            case R.id.iv_sleeping:
                scene = "sleeping";
                break;
            case R.id.iv_reading:
                scene = "reading";
                break;
            case R.id.iv_party:
                scene = "healing";
                break;
            case R.id.iv_noti:
                scene = "notice";
                break;
            default:
                break;
        }
        MyLog.log(TAG, "clicked scene: " + scene + " conDetailData.scene: " + conDetailData.scene);

        // A different scene is highlighted and requested at once. conDetailData.scene itself
        // changes only when a push arrives. Tapping the current scene does nothing unless it is
        // "notice"; for example, with "reading" current, tapping reading sends nothing. A null
        // current scene always takes this first branch.
        if (!scene.equals(conDetailData.scene)) {
            changeSceneViews(scene);
            checkChoiceScene(scene);
        } else {
            // conDetailData.scene cannot be null here, because it equalled the non-null tapped
            // scene.
            if (conDetailData.scene.equals("notice")) {
                //notice 선택 상태에서 다시 누르면 해제한다.
                conDetailData.scene = "";
                changeSceneViews("");
                checkChoiceScene("");
            }
        }

    }

    /**
     * An empty scene asks the server to clear the scene. When the reply returns 0, the sliders and
     * percent labels take the scene's white levels. setProgress also fires onProgressChanged, so
     * warmwhite and coolwhite follow.
     */
    private void reqConScene(String scene) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "conscene");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", conDetailData.device_id);
            jsonObject.put("scene", scene);

            new SendPostAsyncTask(mContext, "https://api.control.example/prod/control", jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean result, JSONObject response) {
                    try {
                        int status = response.getInt("return");
                        if (status == 0) {
                            //responseJSON의 목록 파싱
                            ControlData.ConScene data = new Gson().fromJson(response.toString(), ControlData.ConScene.class);

                            seek_bar_warm_white.setProgress(data.warmwhite);
                            seek_bar_cool_white.setProgress(data.coolwhite);

                            tv_cool_per.setText(data.coolwhite + "%");
                            tv_warm_per.setText(data.warmwhite + "%");

                            if ("off".equals(data.online)) {
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqConScene: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqConScene: " + e.toString());
        }
    }

    /**
     * Registers this activity as the click handler of all four scene icons, so each tap goes
     * through onClick.
     */
    private void setFindViewById() {

        tv_top_navi_title = findViewById(R.id.tv_top_navi_title);
        iv_back_btn = findViewById(R.id.iv_back_btn);
        iv_menu_btn = findViewById(R.id.iv_menu_btn);

        rl_device_on_bg = findViewById(R.id.rl_device_on_bg);
        iv_center_image = findViewById(R.id.iv_center_image);

        ll_tab_box = findViewById(R.id.ll_tab_box);
        ll_seek_bar_box = findViewById(R.id.ll_seek_bar_box);

        iv_sleeping = findViewById(R.id.iv_sleeping);
        iv_reading = findViewById(R.id.iv_reading);
        iv_party = findViewById(R.id.iv_party);
        iv_noti = findViewById(R.id.iv_noti);

        seek_bar_warm_white = findViewById(R.id.seek_bar_warm_white);
        seek_bar_cool_white = findViewById(R.id.seek_bar_cool_white);

        iv_sleeping.setOnClickListener(this);
        iv_reading.setOnClickListener(this);
        iv_party.setOnClickListener(this);
        iv_noti.setOnClickListener(this);

        tv_cool_per = findViewById(R.id.tv_cool_per);
        tv_warm_per = findViewById(R.id.tv_warm_per);

    }

    /**
     * Handles only "conoff", "conscene" and "conwhite" messages and ignores every other api. For
     * example, the user taps off and then a push still says "on". The values differ, so the timer
     * restarts and only the scene and levels are redrawn. An "off" push within two seconds cancels
     * the timer and redraws everything. With no such push, the timer sets the flag back to on.
     */
    @Override
    public void onReceiveMsg(String msg) {
        super.onReceiveMsg(msg);
        try {
            JSONObject jObject = new JSONObject(msg);
            String api = jObject.getString("api");
            if (api.equals("conoff") || api.equals("conscene") || api.equals("conwhite")) {
                // Any matching push cancels a pending sync, so the data arriving now decides what
                // is shown.
                removeOnOffWaitHandler();
                //전송받은 디테일 데이터로 데이터 갱신후 각 데이터값 비교하여 뷰 체인지 진행
                conDetailData = (new Gson()).fromJson(msg, ControlData.ConDetail.class);

                MyLog.log(TAG, "onReceiveMsg conDetailData: " + conDetailData.toString());

                // A push with no onoff leaves mIsPowerOn unchanged. The full redraw therefore
                // keeps the current power view.
                if (conDetailData.onoff == null) {
                    changeDetailViews();
                } else {
                    //on off 받아와서 현재 켜진 상태와 다르면 뷰 바꾼다.
                    if (conDetailData.onoff.equals("on") != mIsPowerOn) {
                        // The power view stays as the user set it. The timer applies the pushed
                        // power two seconds later unless another push cancels it first.
                        startOnOffWaitHanler();

                        try {
                            // runOnUiThread posts to the main thread, or runs at once if already
                            // on it, so views are touched only from that thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeSceneViews(conDetailData.scene);

                                    seek_bar_warm_white.setProgress(conDetailData.warmwhite);
                                    seek_bar_cool_white.setProgress(conDetailData.coolwhite);

                                    tv_warm_per.setText(conDetailData.warmwhite + "%");
                                    tv_cool_per.setText(conDetailData.coolwhite + "%");

                                }
                            });
                        } catch (Exception e) {
                            MyLog.log(TAG, "changeOnOffByData exception: e: " + toString());
                        }
                    } else {
                        //on off 상태가 같으면 전체 뷰를 갱신한다.
                        changeDetailViews();
                    }
                }


            }
        } catch (Exception e) {

        }
    }


    /**
     * Redraws power, scene, sliders and labels on the main thread. The power view follows
     * mIsPowerOn rather than the stored onoff, which is why the timer calls changeOnOffByData
     * first.
     */
    private void changeDetailViews() {
        try {
            MyLog.log(TAG, "changeDetailViews  started : conDetailData: " + conDetailData.toString());
        } catch (Exception e) {
        }

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyLog.log(TAG, "changeDetailViews  called : conDetailData: " + conDetailData.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "exception: changeDetailViews Exception: " + e.toString());
                    }
                    changeOnOffViews();

                    changeSceneViews(conDetailData.scene);

                    seek_bar_warm_white.setProgress(conDetailData.warmwhite);
                    seek_bar_cool_white.setProgress(conDetailData.coolwhite);

                    tv_warm_per.setText(conDetailData.warmwhite + "%");
                    tv_cool_per.setText(conDetailData.coolwhite + "%");

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Resets all four icons to off before lighting one, so at most one scene shows as on. A null,
     * empty or unknown scene leaves all off. "healing" lights the party icon.
     */
    private void changeSceneViews(String scene) {
        iv_sleeping.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sleeping_icon_off));
        iv_reading.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reading_icon_off));
        iv_party.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.party_icon_off));
        iv_noti.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noti_icon_off));

        if (scene == null || scene.length() == 0) {
            return;
        }
        if (scene.equals("sleeping")) {
            iv_sleeping.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.sleeping_icon_on));
        } else if (scene.equals("reading")) {
            iv_reading.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.reading_icon_on));
        } else if (scene.equals("healing")) {
            iv_party.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.party_icon_on));
        } else if (scene.equals("notice")) {
            iv_noti.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.noti_icon_on));
        }

    }

    /**
     * The reply's status is only logged. The shown power is settled by a later push or by the wait
     * timer.
     */
    private void reqConOff(String onoff) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("api", "conoff");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            jsonObject.put("device_id", conDetailData.device_id);
            jsonObject.put("onoff", onoff);

            // Started before posting. If no matching push arrives within two seconds, the timer
            // copies the stored onoff back into the flag. A tap to off while the stored value is
            // still "on" is then reverted to on.
            startOnOffWaitHanler();

            new SendPostAsyncTask(mContext, "https://api.control.example/prod/control", jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean result, JSONObject response) {
                    try {
                        int status = response.getInt("return");

                        MyLog.log(TAG, "reqConOff status: " + status);
                    } catch (JSONException e) {
                        MyLog.log(TAG, "reqConOff JSONException: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "reqConOff response ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            MyLog.log(TAG, "reqConOff JSONException: " + e.toString());
        } catch (Exception e) {
            MyLog.log(TAG, "reqConOff ExceptionTask: " + e.toString());
        }
    }

    /**
     * Sizing waits for the first layout pass, because the center image has no width before it. The
     * listener removes itself so this runs only once. Each ring is 32dp wider than the one before.
     * For example, a 200 px center and a 32dp step of 64 px give rings of 264, 328, 392 and 456
     * px.
     */
    private void initSizeDeviceOnOffBgViews() {
        iv_device_on_bg_1 = findViewById(R.id.iv_device_on_bg_1);
        iv_device_on_bg_2 = findViewById(R.id.iv_device_on_bg_2);
        iv_device_on_bg_3 = findViewById(R.id.iv_device_on_bg_3);
        iv_device_on_bg_4 = findViewById(R.id.iv_device_on_bg_4);
        iv_center_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_center_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //가운데 이미지보다 배경 원을 하나씩 32dp 크게 한다.
                int size = iv_center_image.getWidth() + BaseApplication.getPxFromDp(mContext, 16 * 2);
                setSize(iv_device_on_bg_1, size);
                size = size + BaseApplication.getPxFromDp(mContext, 16 * 2);

                setSize(iv_device_on_bg_2, size);
                size = size + BaseApplication.getPxFromDp(mContext, 16 * 2);

                setSize(iv_device_on_bg_3, size);
                size = size + BaseApplication.getPxFromDp(mContext, 16 * 2);

                setSize(iv_device_on_bg_4, size);
            }
        });
    }

    /**
     * The cast requires the views to sit directly in a RelativeLayout. Any other parent's params
     * throw ClassCastException.
     */
    private void setSize(View v, int size) {
        MyLog.log(TAG, "size: " + size + " view: ");
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
        param.width = size;
        param.height = size;
        v.setLayoutParams(param);
    }


    /**
     * Clearing any earlier handler before posting keeps at most one sync pending. A second call
     * within two seconds restarts the countdown. The main looper makes the sync run on the UI
     * thread whatever thread calls this.
     */
    public void startOnOffWaitHanler() {
        if (mOnOffWaitHandler == null) {
            mOnOffWaitHandler = new Handler(Looper.getMainLooper());
        } else {
            removeOnOffWaitHandler();
            mOnOffWaitHandler = new Handler(Looper.getMainLooper());
        }

        mOnOffWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //멈춘 상태에서 시간이 지나면 서버 데이타 받아온것과 동기화한다.
                changeOnOffByData();
                changeDetailViews();
            }
        }, 2000);
    }

    //2초 지났을때 작업하는거 삭제시작
    public void removeOnOffWaitHandler() {
        // removeCallbacksAndMessages(null) drops everything pending on this handler. Clearing the
        // field lets the next start create a fresh handler.
        if (mOnOffWaitHandler != null) {
            mOnOffWaitHandler.removeCallbacksAndMessages(null);
            mOnOffWaitHandler = null;
        }
    }

    /**
     * Closes the screen only for the exact value "off". A null or any other value keeps it open.
     */
    public void finishOnlineOff(String online) {
        if ("off".equals(online)) {
            finish();
        }
    }

}
