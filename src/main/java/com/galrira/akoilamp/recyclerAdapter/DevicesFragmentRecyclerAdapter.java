/*
 * Lists devices by nickname with an on, off or offline look, and sends two kinds of control
 * request for them. A tap on the power icon posts a request with the opposite of the stored on/off
 * value. It also arms a single timer, shared by the whole adapter, that redraws that row as
 * offline after 5 seconds. A tap on the rest of the row asks for the device's details. When the
 * return code is 0, it opens DeviceRippleActivity for result with request code 10. Both requests
 * send the id and token that BaseApplication reads from Pref, and both run on the AsyncTask thread
 * pool. The on/off callback writes the server's state back into the shared list entry and redraws
 * the same holder.
 */
package com.galrira.akoilamp.recyclerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.DeviceRippleActivity;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesFragmentRecyclerAdapter extends RecyclerView.Adapter<DevicesFragmentRecyclerAdapter.ViewHolder> {

    /**
     * The entries are changed in place by the on/off response, so a later rebind of the row shows
     * the state the server returned.
     */
    private ArrayList<ControlData.ConList.Devices> devicesArrayList;
    /**
     * Must be an Activity. The detail callback casts it to call startActivityForResult.
     */
    private Context mContext;
    private static final String TAG = "DevicesFragmentRecyclerAdapter";
    /**
     * There is one handler and one runnable for the whole adapter, not one per row. Arming the
     * timer for a new row cancels any timer still pending for another row.
     */
    Handler mOnOffWaitHandler;
    Runnable mOnOffWaitRunable;
    Pref mPref;

    public DevicesFragmentRecyclerAdapter(Context context, ArrayList<ControlData.ConList.Devices> devicesArrayList) {
        this.mContext = context;
        this.devicesArrayList = devicesArrayList;
        mPref = new Pref(mContext);
    }

    @NonNull
    @Override
    public DevicesFragmentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devices_fragment, parent, false);
        return new DevicesFragmentRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DevicesFragmentRecyclerAdapter.ViewHolder holder, final int position) {
        final ControlData.ConList.Devices deviceitem = devicesArrayList.get(position);
        holder.tv_device_name.setText(deviceitem.device_nick);

        MyLog.log(TAG, "deviceItem: " + deviceitem.toString());
        // The look is chosen in order. onoff "on" while online is not "off" gives the on look.
        // Otherwise, online "off" gives the offline label. Anything else, including null fields or
        // onoff "off" with online "on", gives the off label. For example, onoff "on" with online
        // "off" falls to the offline branch.
        if("on".equals(deviceitem.onoff) && !"off".equals(deviceitem.online))
            setTurnOn(holder);
        else if("off".equals(deviceitem.online))
            setTurnOff(holder, R.string.text_off_line);
        else {
            setTurnOff(holder, R.string.turn_off);
        }

        holder.iv_btn_power.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void onSingleClick(View v) {
                // position is the one captured when this holder was bound, and reqConOff indexes
                // the list with it.
                reqConOff(position, holder);
            }
        });

        holder.recycler_box.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                // Opens the detail screen only through the network callback below, so nothing
                // happens on this tap until the server answers.
                reqConDetail(position);
            }
        });


    }


    /**
     * Builds a "condetail" request for the device at position. When "return" is 0, Gson maps the
     * whole response onto ConDetail and the detail screen opens with that object and the
     * response's device_nick. Any other return value does nothing visible.
     */
    private void reqConDetail(int position) {
        JSONObject object = new JSONObject();

        try {
            object.put("api", "condetail");
            object.put("id", BaseApplication.getPrefId(mPref));
            object.put("token", BaseApplication.getPrefToken(mPref));
            object.put("device_id", devicesArrayList.get(position).device_id);

            SendPostAsyncTask conDetailTask = new SendPostAsyncTask(mContext, "https://api.example/prod/control", object,
                    new CustomCallback() {
                        @Override
                        public void completionHandler(boolean success, JSONObject responseObject) {
                            try {
                                // If "return" is missing, getInt throws a JSONException, which is
                                // logged. Any other exception, such as a null response or a
                                // Context that is not an Activity, reaches the second catch and is
                                // only logged.
                                int returnValue = responseObject.getInt("return");

                                if (returnValue == 0) {
                                    ControlData.ConDetail condetailData;
                                    Gson gson = new Gson();
                                    condetailData = gson.fromJson(responseObject.toString(), ControlData.ConDetail.class);

                                    Intent intent = new Intent(mContext, DeviceRippleActivity.class);
                                    // The whole parsed object travels as one extra, so ConDetail
                                    // must be Serializable or Parcelable for this putExtra
                                    // overload to compile.
                                    intent.putExtra("condetail", condetailData);
                                    intent.putExtra("device_nick", responseObject.getString("device_nick"));

                                    ((Activity)mContext).startActivityForResult(intent, 10);
                                }
                            } catch (JSONException je) {
                                MyLog.log(TAG, "JSONException: " + je.toString());
                            } catch (Exception e) {
                                MyLog.log(TAG, "ExceptionTask: " + e.toString());
                            }
                        }
                    });
            // executeOnExecutor runs the task on the shared thread pool rather than the serial
            // default, so this request does not queue behind other tasks.
            conDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            MyLog.log(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Sends a "conoff" request for the device at position and then arms the offline timer for this
     * holder. The response then redraws the same holder and updates the list entry.
     */
    private void reqConOff(final int position, final ViewHolder holder) {
        JSONObject object = new JSONObject();

        try {
            object.put("api", "conoff");
            object.put("id", BaseApplication.getPrefId(mPref));
            object.put("token", BaseApplication.getPrefToken(mPref));
            object.put("device_id", devicesArrayList.get(position).device_id);
            // The requested state is the opposite of the stored one. Stored "on" sends "off", and
            // any other value, including null, sends "on".
            if("on".equals(devicesArrayList.get(position).onoff))
                object.put("onoff", "off");
            else
                object.put("onoff", "on");

            SendPostAsyncTask conOffTask = new SendPostAsyncTask(mContext, "https://api.example/prod/control", object,
                            new CustomCallback() {
                                @Override
                                public void completionHandler(boolean success, JSONObject responseObject) {
                                    try {
                                        int returnValue = responseObject.getInt("return");
                                        if (returnValue == 0) {
                                            String online = responseObject.getString("online");
                                            // When the server reports the device offline, the
                                            // entry is marked offline and the response's onoff
                                            // field is not read.
                                            if("off".equals(online)) {
                                                devicesArrayList.get(position).online = "off";
                                                setTurnOff(holder, R.string.text_off_line);
                                            }
                                            else {
                                                devicesArrayList.get(position).online = "on";

                                                // Read only when online is not "off". A missing
                                                // onoff field throws here after online has already
                                                // been set to "on".
                                                String onOff = responseObject.getString("onoff");

                                                if("on".equals(onOff)) {
                                                    setTurnOn(holder);
                                                    devicesArrayList.get(position).onoff = "on";
                                                }
                                                else {
                                                    setTurnOff(holder, R.string.turn_off);
                                                    devicesArrayList.get(position).onoff = "off";
                                                }
                                            }
                                        }
                                    } catch (JSONException je) {
                                        MyLog.log(TAG, "JSONException: " + je.toString());
                                    } catch (Exception e) {
                                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                                    }
                                }
                            });
            // The timer below is armed as soon as the task is queued, not when the response
            // arrives.
            conOffTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Has no reference back to the request.
            startOnOffWaitHanler(holder);

        } catch (JSONException je) {
            MyLog.log(TAG, "JSONException: " + je.toString());
        }

    }

    @Override
    public int getItemCount() {
        return devicesArrayList.size();
    }

    /**
     * Caches the row's icon, power button and two labels, which setTurnOn and setTurnOff restyle.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout recycler_box;
        ImageView iv_device_icon, iv_btn_power;
        TextView tv_device_name, tv_on_off;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recycler_box = itemView.findViewById(R.id.recycler_box);
            iv_device_icon = itemView.findViewById(R.id.iv_device_icon);
            iv_btn_power = itemView.findViewById(R.id.iv_btn_power);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_on_off = itemView.findViewById(R.id.tv_on_off);
        }
    }

    /**
     * Applies the on look: the on icon and button, the turn_on text and bright blue text.
     */
    private void setTurnOn(ViewHolder holder) {
        holder.iv_device_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_device_on));
        holder.iv_btn_power.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.oval_on));
        holder.tv_on_off.setText(R.string.turn_on);
        holder.tv_on_off.setTextColor(ContextCompat.getColor(mContext, R.color.color_bright_blue));
    }
    /**
     * onOff is a string resource id, not a state value. Callers pass R.string.turn_off or
     * R.string.text_off_line, and both get the grey off look.
     */
    private void setTurnOff(ViewHolder holder, int onOff) {
        holder.iv_device_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_device_off));
        holder.iv_btn_power.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.oval_off));
        holder.tv_on_off.setText(onOff);
        holder.tv_on_off.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_grey));
    }

    // Shows the device as offline once 5 seconds have passed after an on/off request
    public void startOnOffWaitHanler(final ViewHolder holder) {
        // Only one handler and runnable exist per adapter: a second call cancels the pending
        // timeout first, and the new one redraws the holder of this call.
        removeOnOffWaitHandler();
        // Bound to the main looper, so the runnable runs on the UI thread where it may touch the
        // holder's views.
        mOnOffWaitHandler = new Handler(Looper.getMainLooper());
        mOnOffWaitRunable = new Runnable() {
            @Override
            public void run() {
                setTurnOff(holder, R.string.text_off_line);
            }
        };

        try {
            if (null != mOnOffWaitRunable) {
                // The delay is in milliseconds. The check always passes because the runnable was
                // assigned just above, and any failure to post is ignored.
                mOnOffWaitHandler.postDelayed(mOnOffWaitRunable, 5000);
            }
        } catch (Exception e) {
            // no action
        }
    }

    /**
     * Cancels the pending offline redraw, if there is one, and clears both fields. It does nothing
     * when no handler exists. It is public, so host code can call it as well as
     * startOnOffWaitHanler.
     */
    public void removeOnOffWaitHandler() {
        if (null != mOnOffWaitHandler) {
            if (null != mOnOffWaitRunable) {
                mOnOffWaitHandler.removeCallbacks(mOnOffWaitRunable);
                mOnOffWaitRunable = null;
            }
            mOnOffWaitHandler = null;
        }
    }


}
