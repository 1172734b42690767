/*
 * Lists share entries by device nickname and userfull name. A tap opens
 * ProfileSharingReceivedActivity for result with request code 4, passing the tapped entry as the
 * "shardev" extra. The Context must be an Activity, because the click handler casts it, and it is
 * also used for inflating.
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
import com.galrira.akoilamp.activity.ProfileSharingReceivedActivity;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.utils.OnSingleClickListener;

import java.util.ArrayList;

public class ProfileSharingActivityReceivedRecyclerAdapter extends RecyclerView.Adapter<ProfileSharingActivityReceivedRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference and never copied. getItemCount calls size() on it, so it must not be null.
     */
    private ArrayList<ProfileSharingData.SharList.Shares> sharesArrayList;
    private Context mContext;

    public ProfileSharingActivityReceivedRecyclerAdapter(Context context, ArrayList<ProfileSharingData.SharList.Shares> sharesArrayList) {
        this.mContext = context;
        this.sharesArrayList = sharesArrayList;
    }

    @NonNull
    @Override
    public ProfileSharingActivityReceivedRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with mContext rather than the parent's context, so the row takes its theme from
        // mContext.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_joint, parent, false);
        return new ProfileSharingActivityReceivedRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProfileSharingActivityReceivedRecyclerAdapter.ViewHolder holder, final int position) {
        ProfileSharingData.SharList.Shares shareitem = sharesArrayList.get(position);

        holder.tv_device_name.setText(shareitem.device_nick);
        holder.tv_user_id.setText(shareitem.userfull);

        // The listener is replaced on every bind, so a recycled holder does not keep the previous
        // row's listener.
        holder.rl_recycler_box.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void onSingleClick(View v) {
                // The entry is read again with the position captured at bind time, rather than
                // reusing shareitem.
                Intent intent = new Intent(mContext, ProfileSharingReceivedActivity.class);
                // The share item is passed as Serializable, so its type has to implement that
                // interface.
                intent.putExtra("shardev", sharesArrayList.get(position));
                ((Activity)mContext).startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sharesArrayList.size();
    }

    /**
     * Finds the views of item_joint, the row layout that all three sharing adapters in this
     * package inflate, each using the same view ids.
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
