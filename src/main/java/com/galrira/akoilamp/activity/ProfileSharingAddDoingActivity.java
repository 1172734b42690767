/*
 * Lists the devices the signed-in user can share, as the first step of the device sharing screens.
 * onCreate registers the activity with BaseApplication's device sharing list and sends a "shardev"
 * request with the stored id and token. It also sets up a RecyclerView whose adapter is given
 * devicesArrayList. The request callback fills that same list, notifies the adapter, and sets
 * tv_msg to a prompt or to no_device. onDestroy removes the activity from the sharing list again.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.ProfileSharingAddDoingActivityRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSharingAddDoingActivity extends BaseActivity {
    private static final String TAG = ProfileSharingAddDoingActivity.class.getSimpleName();
    Context mContext;

    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TextView tv_msg;
    RecyclerView recycler_box;

    ProfileSharingAddDoingActivityRecyclerAdapter profileSharingAddDoingActivityRecyclerAdapter;
    /**
     * Created once in onCreate before the request is sent and passed to the adapter; the callback
     * appends to it rather than replacing it.
     */
    private ArrayList<ProfileSharingData.SharDev.Devices> devicesArrayList;

    Pref mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_sharing_add_doing);
        mContext = this;

        // Paired with removeDeviceSharingActivityList in onDestroy. The other sharing screens use
        // the same pair, and ProfileSharingAddDoneActivity hands the list to
        // finishDeviceSharingActivityList.
        BaseApplication.addDeviceSharingActivityList(this);

        setFindViewById();
        mPref = new Pref(mContext);
        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        devicesArrayList = new ArrayList<>();


        // The callback uses profileSharingAddDoingActivityRecyclerAdapter, which is assigned just
        // below, so the reply is expected to be handled after onCreate has set it.
        reqSharDev();


        recycler_box.setLayoutManager(new LinearLayoutManager(mContext));
        profileSharingAddDoingActivityRecyclerAdapter
                = new ProfileSharingAddDoingActivityRecyclerAdapter(mContext, devicesArrayList);
        recycler_box.setAdapter(profileSharingAddDoingActivityRecyclerAdapter);
    }

    private void reqSharDev() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("api", "shardev");
            jobj.put("id", BaseApplication.getPrefId(mPref));
            jobj.put("token", BaseApplication.getPrefToken(mPref));

            //b. serverUrl 데이터 설정
            String serverUrl = "https://api.service.example/prod/share";

            //a. new Object() 객체 생성
            SendPostAsyncTask sendPostAsyncTask =
                    new SendPostAsyncTask(mContext, serverUrl, jobj, new CustomCallback() {
                        @Override
                        public void completionHandler(boolean isSuccess, JSONObject response) {
                            try {
                                int status = response.getInt("return");
                                MyLog.log(TAG, "status: " + status);
                                if (status == 0) {
                                    // Gson maps the whole reply onto ProfileSharingData.SharDev.
                                    // If its devices field is null, addAll throws and the generic
                                    // catch below shows no_device.
                                    ProfileSharingData.SharDev sharDev
                                            = new Gson()
                                            .fromJson(response.toString(), ProfileSharingData.SharDev.class);
                                    devicesArrayList.addAll(sharDev.devices);
                                    profileSharingAddDoingActivityRecyclerAdapter.notifyDataSetChanged();

                                    // Every path through this handler sets tv_msg: an empty list,
                                    // a non-zero return, a missing "return" and any other
                                    // exception all end in no_device.
                                    if (devicesArrayList.size() > 0) {
                                        tv_msg.setText(R.string.msg_choose_device_for_sharing);
                                    } else {
                                        tv_msg.setText(R.string.no_device);
                                    }

                                } else {
                                    tv_msg.setText(R.string.no_device);
                                }
                            } catch (JSONException e) {
                                MyLog.log(TAG, "JSONException:reqSharDev: " + e.toString());
                                tv_msg.setText(R.string.no_device);
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                tv_msg.setText(R.string.no_device);
                            }
                        }
                    });
            // Runs on the shared thread pool rather than the default serial executor.
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            MyLog.log(TAG, "Exception:reqSharDev: " + e.toString());
        }
    }


    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_msg = (TextView) findViewById(R.id.tv_msg);

        recycler_box = (RecyclerView) findViewById(R.id.recycler_box);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.removeDeviceSharingActivityList(this);
    }
}
