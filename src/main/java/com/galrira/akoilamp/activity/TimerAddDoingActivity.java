/*
 * Lists the devices returned by a conlist control request so the user can choose one. onCreate
 * binds the views, starts the request and attaches a RecyclerView adapter to devicesArrayList. The
 * request callback fills that same list and notifies the adapter, so the list object must stay the
 * one the adapter holds. setChangeView switches between the list and an empty-state box after
 * every response, failed ones included.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.TimerAddDoingActivityRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerAddDoingActivity extends BaseActivity {
    private static final String TAG = TimerAddDoingActivity.class.getSimpleName();
    Context mContext;

    Pref mPref;

    TextView tv_top_navi_title, tv_msg;
    ImageView iv_back_btn;
    LinearLayout ll_device_box;
    RecyclerView recycler_box;
    /**
     * Shared by the adapter and the request callback; created once in onCreate and never replaced.
     */
    private ArrayList<ControlData.ConList.Devices> devicesArrayList;
    TimerAddDoingActivityRecyclerAdapter timerAddDoingActivityRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_add_doing);

        mContext = this;

        setFindViewById();

        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);
        // Must exist before reqConList and the adapter are set up, since both use this one
        // instance.
        devicesArrayList = new ArrayList<>();
        reqConList();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        recycler_box.setLayoutManager(mLinearLayoutManager);
        timerAddDoingActivityRecyclerAdapter = new TimerAddDoingActivityRecyclerAdapter(mContext, devicesArrayList);
        recycler_box.setAdapter(timerAddDoingActivityRecyclerAdapter);
    }

    private void reqConList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "conlist");
            jsonObject.put("id", BaseApplication.getPrefId(mPref));
            jsonObject.put("token", BaseApplication.getPrefToken(mPref));
            // The request carries the stored id and token plus the sensor device id, all read from
            // Pref.
            jsonObject.put("sendev_id", BaseApplication.getPrefDeviceIdForSensor(mPref));

            new SendPostAsyncTask(mContext, "https://api.service.example/prod/control", jsonObject, new CustomCallback() {
                @Override
                public void completionHandler(boolean result, JSONObject data) {


                    try {
                        // Only return 0 fills the list; other statuses, JSON errors and a null
                        // data object are just logged, leaving the list as it was.
                        int status = data.getInt("return");
                        if (status == 0) {
                            // Gson parses the whole response into ControlData.ConList; if its
                            // devices field is null, addAll throws and the generic catch logs it.
                            ControlData.ConList conList = new Gson().fromJson(data.toString(), ControlData.ConList.class);

                            // addAll appends, so any devices already listed stay and the new ones
                            // follow.
                            devicesArrayList.addAll(conList.devices);

                            timerAddDoingActivityRecyclerAdapter.notifyDataSetChanged();


                        }
                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqConList: " + e.toString());

                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());

                    }
                    // Runs after success and failure alike, so a failed response shows the
                    // no-device message.
                    setChangeView();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            MyLog.log(TAG, "Exception:reqConList: " + e.toString());

        }
    }

    /**
     * Zero devices shows no_device and the empty box with the list hidden; otherwise
     * msg_choose_device with the list shown and the box hidden.
     */
    private void setChangeView() {
        if (devicesArrayList.size() == 0) {
            MyLog.log(TAG, "devicesArrayList:0: " + devicesArrayList.size());

            tv_msg.setText(R.string.no_device);
            recycler_box.setVisibility(View.GONE);
            ll_device_box.setVisibility(View.VISIBLE);
        } else {
            MyLog.log(TAG, "devicesArrayList:1: " + devicesArrayList.size());

            tv_msg.setText(R.string.msg_choose_device);
            recycler_box.setVisibility(View.VISIBLE);
            ll_device_box.setVisibility(View.GONE);
        }

    }


    /**
     * Must run after setContentView and before the views are used in onCreate.
     */
    private void setFindViewById() {

        tv_top_navi_title = findViewById(R.id.tv_top_navi_title);
        iv_back_btn = findViewById(R.id.iv_back_btn);
        tv_msg = findViewById(R.id.tv_msg);
        ll_device_box = findViewById(R.id.ll_device_box);
        recycler_box = findViewById(R.id.recycler_box);
    }
}
