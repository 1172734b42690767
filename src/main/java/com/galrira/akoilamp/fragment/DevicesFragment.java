/*
 * Shows the user's device list and keeps it in step with the server and with push messages.
 * onCreateView binds the views and builds the adapter on devicesArrayList, then reqConList posts a
 * "conlist" request. Its callback refills that list, picks a default sensor device when none is
 * stored, and switches between the list and the empty placeholder. onReceiveMsg handles "conoff"
 * and "online" messages by updating the matching device entry and refreshing the adapter on the UI
 * thread. The list is only cleared and refilled, never reassigned after the adapter is built,
 * because the adapter reads that same object.
 */
package com.galrira.akoilamp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.BaseFragment;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.DeviceAddDoingActivity;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.data.ControlData.ConList;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.DevicesFragmentRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesFragment extends BaseFragment {

    private static final String TAG = DevicesFragment.class.getSimpleName();

    /**
     * getInstance returns this one cached instance, so its fields outlive each view. onCreateView
     * therefore rebinds the views and builds a new list and adapter every time it runs.
     */
    private static DevicesFragment mFragment;
    TextView tv_btn_add_device;
    LinearLayout ll_recycler_box;
    RecyclerView recycler_box;
    private ArrayList<ConList.Devices> devicesArrayList;
    DevicesFragmentRecyclerAdapter devicesFragmentRecyclerAdapter;
    Pref mPref;
    LinearLayout ll_fragment_box;


    public static DevicesFragment getInstance(){
        if(mFragment == null){
            mFragment = new DevicesFragment();
        }
        return mFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_devices, container, false);

        setFindViewById(root);

        mPref = new Pref(getActivity());
        // The adapter below is built from this same list object, which is why later updates change
        // its contents instead of assigning a new list.
        devicesArrayList = new ArrayList<>();

        reqConList(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_box.setLayoutManager(linearLayoutManager);
        devicesFragmentRecyclerAdapter = new DevicesFragmentRecyclerAdapter(getActivity(), devicesArrayList);
        recycler_box.setAdapter(devicesFragmentRecyclerAdapter);

        // The host activity's startActivityForResult is used, so the REQ_CODE_ADD_DEVICE result
        // goes to that activity rather than to this fragment. The cast fails if the host is not a
        // BaseActivity.
        tv_btn_add_device.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), DeviceAddDoingActivity.class);
                ((BaseActivity)getActivity()).startActivityForResult(intent, MainActivity.REQ_CODE_ADD_DEVICE);
            }
        });

        return root;
    }

    /**
     * Posts "conlist" with the stored id and token. With isChangeSensorLight false, the stored
     * sensor device id is also sent as "sendev_id"; with true it is left out. The request runs in
     * the background, and its callback fills the list when the reply arrives.
     */
    public void reqConList(boolean isChangeSensorLight){
        JSONObject reqInfo = new JSONObject();
        try {
            reqInfo.put("api", "conlist");
            reqInfo.put("id", BaseApplication.getPrefId(mPref));
            reqInfo.put("token", BaseApplication.getPrefToken(mPref));
            if(!isChangeSensorLight)
                reqInfo.put("sendev_id", BaseApplication.getPrefDeviceIdForSensor(mPref));

            SendPostAsyncTask sendPostAsyncTask
                    = new SendPostAsyncTask(getActivity(), "https://gateway.example/prod/control", reqInfo,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean onSuccess, JSONObject jsonObject) {
                            try {
                                MyLog.log(TAG, "inCompletionHandler: "+jsonObject.toString());
                                // A nonzero return leaves the list exactly as it was, but
                                // setChangeView still runs below.
                                int ret = jsonObject.getInt("return");
                                MyLog.log(TAG, "sendPostAsyncTask: "+ret);
                                if(ret == 0){
                                    MyLog.log(TAG, "reqConList data: "+jsonObject.toString());
                                    Gson gson = new Gson();
                                    ConList conList = gson.fromJson(jsonObject.toString(), ConList.class);
                                    // Clearing and refilling in place keeps the adapter's
                                    // reference valid. A null devices field makes addAll throw,
                                    // and the catch below logs it.
                                    devicesArrayList.clear();
                                    devicesArrayList.addAll(conList.devices);
                                    MyLog.log(TAG, "devicesArrayList: "+devicesArrayList.size());

                                    devicesFragmentRecyclerAdapter.notifyDataSetChanged();

                                    if(BaseApplication.getPrefDeviceIdForSensor(mPref) > 0){
                                        for(int i=0; i<devicesArrayList.size(); i++) {
                                            ConList.Devices d = devicesArrayList.get(i);
                                            if(d.device_id == (BaseApplication.getPrefDeviceIdForSensor(mPref))){
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        // No sensor device stored yet: use the first device in the list.
                                        int lastRegisterdDeviceId = devicesArrayList.get(0).device_id;
                                        // An empty device list makes get(0) throw. The catch logs
                                        // it, nothing is saved, and setChangeView then shows the
                                        // empty placeholder.
                                        mPref.put("device_id_for_sensor", lastRegisterdDeviceId);

                                        BaseApplication.savePrefDeviceIdForSensorIsMine(getActivity(), devicesArrayList.get(0).owner_id);
                                    }

                                }
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: "+ e.toString());
                            }

                            // This runs after every reply, successful or not, because every
                            // exception above is caught first. The visible box therefore always
                            // matches the list's size.
                            setChangeView();
                        }
                    });

            // Using the thread pool executor lets this request run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            sendPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            // This is reached only when building the JSON body fails, in which case no request is
            // sent.
            MyLog.log(TAG, "JSONExceptionParams: "+e.toString());
        } catch (Exception e) {
            MyLog.log(TAG, "ExceptionTask: "+e.toString());
        }
    }

    /**
     * An empty list hides the recycler and shows the placeholder box. Any other size does the
     * reverse.
     */
    private void setChangeView() {
        if(devicesArrayList.size() == 0){
            MyLog.log(TAG, "devicesArrayList:0: "+devicesArrayList.size());
            ll_recycler_box.setVisibility(View.GONE);
            ll_fragment_box.setVisibility(View.VISIBLE);
        }else{
            MyLog.log(TAG, "devicesArrayList:1: "+devicesArrayList.size());
            ll_recycler_box.setVisibility(View.VISIBLE);
            ll_fragment_box.setVisibility(View.GONE);
        }
    }

    /**
     * This must run before anything else in onCreateView, because the later code uses these views.
     */
    private void setFindViewById(View root) {
        tv_btn_add_device = root.findViewById(R.id.tv_btn_add_device);
        ll_recycler_box = root.findViewById(R.id.ll_recycler_box);
        ll_fragment_box = root.findViewById(R.id.ll_fragment_box);
        recycler_box = root.findViewById(R.id.recycler_box);
    }


    /**
     * The base handling runs first. A "conoff" message also clears the adapter's pending on/off
     * wait before the status is updated. Other "api" values, text that is not JSON, and a missing
     * "api" key are all ignored without any effect.
     */
    @Override
    public void onReceiveMsg(String msg) {
        super.onReceiveMsg(msg);

        try {
            JSONObject msgObject = new JSONObject(msg);
            if(msgObject.getString("api").equals("conoff")){
                if(devicesFragmentRecyclerAdapter != null){
                    devicesFragmentRecyclerAdapter.removeOnOffWaitHandler();
                }

                changeViewStatus(msgObject);

            }else if(msgObject.getString("api").equals("online")){
                changeViewStatus(msgObject);
            }
        }catch (Exception ignore){}

    }

    /**
     * Fields that are absent keep their defaults. A missing device_id therefore stays 0 and
     * matches only a device whose id is 0, and a null online or onoff leaves that field unchanged.
     * For example, {"api":"online","device_id":12,"online":"x"} changes only the online field of
     * device 12.
     */
    private void changeViewStatus(JSONObject msgObject) {
        try {
            int id = 0;
            int device_id = 0;
            String online=null, onoff=null;
            if(msgObject.has("id")){
                id = msgObject.getInt("id");
            }if(msgObject.has("device_id")){
                device_id = msgObject.getInt("device_id");
            }if(msgObject.has("online")){
                online = msgObject.getString("online");
            }if(msgObject.has("onoff")){
                onoff = msgObject.getString("onoff");
            }

            if(devicesArrayList != null && devicesArrayList.size() > 0){
                for(int i=0; i<devicesArrayList.size(); i++){
                    // The loop does not stop at the first match, so every entry with the same
                    // device_id is updated.
                    if(device_id == devicesArrayList.get(i).device_id){
                        if(online != null){
                            devicesArrayList.get(i).online = online;
                        }
                        if(onoff != null){
                            devicesArrayList.get(i).onoff = onoff;
                        }
                    }
                }
            }

            // Push messages can arrive off the main thread, so the list the adapter reads is
            // rebuilt and refreshed on the UI thread; a detached fragment has no activity and
            // throws, and the catch logs it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copying the entries out and back leaves the same entries in the same order;
                    // the rows are redrawn by notifyDataSetChanged.
                    ArrayList<ConList.Devices> devicesArrayListTemp = new ArrayList<>();
                    devicesArrayListTemp.addAll(devicesArrayList);
                    devicesArrayList.clear();
                    devicesArrayList.addAll(devicesArrayListTemp);
                    MyLog.log(TAG, "devicesArrayList : "+devicesArrayList.toString());
                    devicesFragmentRecyclerAdapter.notifyDataSetChanged();

                }
            });
        }catch (Exception e){
            MyLog.log(TAG, "changeViewStatus exception: " + e.toString());
        }
    }


}
