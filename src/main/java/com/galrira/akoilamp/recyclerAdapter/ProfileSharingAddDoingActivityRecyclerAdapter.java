/*
 * Lists devices by nickname and userfull name in the item_joint row layout. A tap starts
 * ProfileSharingAddDoingRegisterActivity with the device's id and nickname as extras. That
 * activity is started with startActivity, not for result, so this screen gets nothing back from
 * it. The Context must be an Activity, because the click handler casts it.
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
import com.galrira.akoilamp.activity.ProfileSharingAddDoingRegisterActivity;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.utils.OnSingleClickListener;

import java.util.ArrayList;

public class ProfileSharingAddDoingActivityRecyclerAdapter extends RecyclerView.Adapter<ProfileSharingAddDoingActivityRecyclerAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference and never copied. getItemCount calls size() on it, so it must not be null.
     */
    private ArrayList<ProfileSharingData.SharDev.Devices> devicesArrayList;

    public ProfileSharingAddDoingActivityRecyclerAdapter(Context mContext, ArrayList<ProfileSharingData.SharDev.Devices> devicesArrayList) {
        this.mContext = mContext;
        this.devicesArrayList = devicesArrayList;
    }

    @NonNull
    @Override
    public ProfileSharingAddDoingActivityRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored Context rather than the parent's, so the row takes its theme
        // from mContext.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_joint, parent, false);
        return new ProfileSharingAddDoingActivityRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProfileSharingAddDoingActivityRecyclerAdapter.ViewHolder holder, final int position) {
        // Captured as final so the click handler reads the device that was bound here.
        final ProfileSharingData.SharDev.Devices devicesItem = devicesArrayList.get(position);

        holder.tv_device_name.setText(devicesItem.device_nick);
        holder.tv_user_id.setText(devicesItem.userfull);

        // Set again on each bind, so a recycled holder always carries the listener for its current
        // device.
        holder.rl_recycler_box.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, ProfileSharingAddDoingRegisterActivity.class);

                // Only the id and nickname are passed, not the whole device object as the other
                // sharing adapters do.
                intent.putExtra("device_id", devicesItem.device_id);
                intent.putExtra("device_nick", devicesItem.device_nick);

                ((Activity)mContext).startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devicesArrayList.size();
    }

    /**
     * Caches the three item_joint views. Their ids match those used in the other sharing adapters.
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
