/*
 * Shows one row per device from the list given at construction, with its device_nick and userfull
 * text. A tap starts TimerAddDoneActivity carrying the tapped device under "conlist". The
 * constructor stores the caller's list itself, so later changes to it show only after the owner
 * notifies the adapter. The context must be an Activity, because the click handler casts it to
 * start the next screen.
 */
package com.galrira.akoilamp.recyclerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.TimerAddDoneActivity;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;

import java.util.ArrayList;

/**
 * Lists the lamps a timer can be added for; a tap opens the timer screen in add mode for that lamp.
 */
public class TimerAddDoingActivityRecyclerAdapter extends RecyclerView.Adapter<TimerAddDoingActivityRecyclerAdapter.ViewHolder> {
    private static final String TAG = "TimerAddDoingActivityRecyclerAdapter";
    private Context mContext;
    /**
     * Read directly by getItemCount and onBindViewHolder, so a null list throws on first layout.
     */
    private ArrayList<ControlData.ConList.Devices> devicesArrayList;

    public TimerAddDoingActivityRecyclerAdapter(Context mContext, ArrayList<ControlData.ConList.Devices> devicesArrayList) {
        this.mContext = mContext;
        this.devicesArrayList = devicesArrayList;
    }

    @NonNull
    @Override
    public TimerAddDoingActivityRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_joint, parent, false);
        return new TimerAddDoingActivityRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TimerAddDoingActivityRecyclerAdapter.ViewHolder holder, final int position) {
        // Captured as final so the listener sends the device that was at this position when the
        // row was bound; rebinding the holder replaces the listener.
        final ControlData.ConList.Devices devicesItem = devicesArrayList.get(position);

        holder.tv_device_name.setText(devicesItem.device_nick);
        holder.tv_user_id.setText(devicesItem.userfull);

        holder.rl_recycler_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MyLog.log(TAG, "onSingleClick: " + devicesItem.toString());
                // No "result" extra, so TimerAddDoneActivity opens in add mode and reads "conlist".
                Intent intent = new Intent(mContext, TimerAddDoneActivity.class);
                // The whole Devices object travels in the intent, so the next screen does not need
                // to look the lamp up again.
                intent.putExtra("conlist", devicesItem);
                ((Activity) mContext).startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devicesArrayList.size();
    }

    /**
     * Looks up the box and two text views once per inflated row, so binding only sets text and a
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_recycler_box;
        TextView tv_device_name, tv_user_id;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_recycler_box = itemView.findViewById(R.id.rl_recyler_box);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_user_id = itemView.findViewById(R.id.tv_user_id);
        }
    }
}
