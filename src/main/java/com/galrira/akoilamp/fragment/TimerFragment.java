/*
 * Shows the user's timers: onCreateView posts a timelist request, the reply's timers are appended
 * to timersArrayList, which the RecyclerView adapter holds, and setChangeView then picks between
 * the list and an empty view with an add button. Push messages edit that same list in place: a
 * condevdel message removes every timer of the deleted device, and a timeupd message whose weekly
 * is "0000000" sets disable to 1 on that device's timers. getInstance keeps a single static
 * instance, so the fields outlive a recreated view.
 */
package com.galrira.akoilamp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.BaseFragment;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.TimerAddDoingActivity;
import com.galrira.akoilamp.data.TimerData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.TimerFragmentRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerFragment extends BaseFragment {
    private static final String TAG = "TimerFragment";
    private static TimerFragment mFragment;

    public static TimerFragment getInstance() {
        if (mFragment == null) {
            mFragment = new TimerFragment();
        }
        return mFragment;
    }

    TextView tv_btn_add_device, tv_info_box;
    LinearLayout ll_recycler_box;
    RecyclerView recycler_box;
    RelativeLayout rl_add_schedule_box;

    Pref mPref;

    TimerFragmentRecyclerAdapter timerFragmentRecyclerAdapter;
    private ArrayList<TimerData.TimeList.Timers> timersArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        setFindViewById(view);
        mPref = new Pref(getActivity());

        // A fresh list for each view, so the append in the reply handler does not add to timers
        // left over from an earlier view.
        timersArrayList = new ArrayList<>();
        // The adapter is created only after this call, and the reply callback notifies
        // timerFragmentRecyclerAdapter, so the adapter must be set by the time the reply arrives.
        reqTimeList();

        recycler_box.setLayoutManager(new LinearLayoutManager(getActivity()));
        timerFragmentRecyclerAdapter = new TimerFragmentRecyclerAdapter(getActivity(), timersArrayList);
        recycler_box.setAdapter(timerFragmentRecyclerAdapter);

        return view;
    }

    private void reqTimeList() {
        JSONObject root = new JSONObject();

        try {
            root.put("api", "timelist");
            root.put("id", BaseApplication.getPrefId(mPref));
            root.put("token", BaseApplication.getPrefToken(mPref));
            SendPostAsyncTask mSendPost = new SendPostAsyncTask(getActivity(),
                    "https://api.service.example/prod/timer",
                    root,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean result, JSONObject jResult) {
                            try {
                                int resultCode = jResult.getInt("return");
                                if (resultCode == 0) {
                                    Gson gson = new Gson();
                                    TimerData.TimeList timeList = gson.fromJson(jResult.toString(), TimerData.TimeList.class);

                                    // Appends rather than replaces, so each accepted reply adds
                                    // its timers to whatever the list already holds.
                                    timersArrayList.addAll(timeList.timers);
                                    timerFragmentRecyclerAdapter.notifyDataSetChanged();
                                    MyLog.log(TAG, "reqTimeList:timersArrayList: " + timersArrayList.toString());
                                    setChangeView(); // 타이머뷰 셋.
                                }
                            } catch (JSONException e1) {
                                MyLog.log(TAG, "JSONException:reqTimeList: " + e1.toString());
                            } catch (Exception e1) {
                                MyLog.log(TAG, "ExceptionTask: " + e1.toString());
                            }
                            // Runs after success, a non-zero return code or a parse error alike,
                            // so a failed reply still shows the empty view when the list has no
                            // timers.
                            setChangeView();
                        }
                    });
            mSendPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqTimeList: " + e.toString());
        }
    }

    /**
     * Example: zero timers shows the empty view and sets the add button to open
     * TimerAddDoingActivity; three timers shows the list. Each time the list is empty, the
     * listener is set again and replaces the previous one.
     */
    public void setChangeView() {
        if (timersArrayList.size() == 0) {
            MyLog.log(TAG, "setChangeView: " + timersArrayList.size());
            showBaseView();
            tv_btn_add_device.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startActivity(new Intent(getActivity(), TimerAddDoingActivity.class));
                }
            });
        } else {
            showRecyclerView();
        }
    }

    private void showBaseView() {
        ll_recycler_box.setVisibility(View.GONE);
        rl_add_schedule_box.setVisibility(View.VISIBLE);
        tv_info_box.setText(R.string.no_schedule);
    }

    private void showRecyclerView() {
        rl_add_schedule_box.setVisibility(View.GONE);
        ll_recycler_box.setVisibility(View.VISIBLE);
        tv_info_box.setText(R.string.msg_timer_list);
    }

    private void setFindViewById(View mView) {
        tv_btn_add_device = (TextView) mView.findViewById(R.id.tv_btn_add_device);
        tv_info_box = (TextView) mView.findViewById(R.id.tv_info_box);

        ll_recycler_box = (LinearLayout) mView.findViewById(R.id.ll_recycler_box);
        recycler_box = (RecyclerView) mView.findViewById(R.id.recycler_box);
        rl_add_schedule_box = (RelativeLayout) mView.findViewById(R.id.rl_add_schedule_box);
    }

    @Override
    public void onReceiveMsg(String message) {
        super.onReceiveMsg(message);
        try {
            JSONObject jsonObj = new JSONObject(message);

            // device_id must be present and numeric, or getInt throws and the empty catch drops
            // the message.
            if (jsonObj.getString("api").equals("condevdel")) // 디바이스 삭제 일때 - 타이머 삭제
            {
                int device_id = jsonObj.getInt("device_id");
                deleteTimers(device_id);
            } else if (jsonObj.getString("api").equals("timeupd")) {
                // Only a weekly value of all zeros disables timers; any other timeupd message
                // changes nothing here.
                if("0000000".equals(jsonObj.getString("weekly"))){
                    int device_id = jsonObj.getInt("device_id");
                    disableTimers(device_id);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets disable to 1 on every timer of the device, then notifies the adapter on the UI thread;
     * with an empty or null list it does nothing, not even the notify.
     */
    private void disableTimers(int deviceId) {
        if (timersArrayList != null && timersArrayList.size() > 0) {
            for (int i = 0; i < timersArrayList.size(); i++) {
                if (timersArrayList.get(i).device_id == deviceId) {
                    timersArrayList.get(i).disable = 1;
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerFragmentRecyclerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Removes every timer of the device. Example: device ids [5, 7, 5] with deviceId 5 removes
     * index 0, rechecks it now holding 7, then removes the 5 at index 1, leaving [7].
     */
    private void deleteTimers(int deviceId) {

        if (timersArrayList != null && timersArrayList.size() > 0) {
            // The list the adapter reads changes on the UI thread only, as pushes may arrive off it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < timersArrayList.size(); i++) {
                        if (timersArrayList.get(i).device_id == deviceId) {
                            timersArrayList.remove(i);
                            i--; // recheck the element shifted into this position
                        }
                    }
                    timerFragmentRecyclerAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
