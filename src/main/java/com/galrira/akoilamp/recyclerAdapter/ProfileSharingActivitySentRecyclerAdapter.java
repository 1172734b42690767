/*
 * Shows sent share entries by device nickname and userfull name, using the item_joint row layout.
 * Unlike the received-shares adapter, it attaches the click listener once, in the ViewHolder
 * constructor, instead of on each bind. The listener picks the entry with getAdapterPosition at
 * tap time, so it follows the row's current place in the list. The Context must be an Activity,
 * because the tap casts it.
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
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.ProfileSharingSentActivity;
import com.galrira.akoilamp.data.ProfileSharingData;
import com.galrira.akoilamp.utils.OnSingleClickListener;

import java.util.ArrayList;

/**
 * Lists shares the user has sent; a tap opens the sent share's screen for result with request code
 * MainActivity.REQ_CODE_SHARING_ACTIVITY.
 */
public class ProfileSharingActivitySentRecyclerAdapter extends RecyclerView.Adapter<ProfileSharingActivitySentRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference and never copied. getItemCount calls size() on it, so it must not be null.
     */
    private ArrayList<ProfileSharingData.SharList.Shares> sharesArrayList;
    private Context mContext;

    public ProfileSharingActivitySentRecyclerAdapter(Context mContext, ArrayList<ProfileSharingData.SharList.Shares> sharesArrayList) {
        this.mContext = mContext;
        this.sharesArrayList = sharesArrayList;
    }

    @NonNull
    @Override
    public ProfileSharingActivitySentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored Context, so the row takes its theme from it rather than from
        // the parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_joint, parent, false);
        return new ProfileSharingActivitySentRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProfileSharingActivitySentRecyclerAdapter.ViewHolder holder, int position) {
        // Sets only the two labels. The click behavior stays with the ViewHolder and is not
        // changed by rebinding.
        ProfileSharingData.SharList.Shares shareitem = sharesArrayList.get(position);
        holder.tv_device_name.setText(shareitem.device_nick);
        holder.tv_user_id.setText(shareitem.userfull);
    }

    @Override
    public int getItemCount() {
        return sharesArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_recycler_box;
        TextView tv_device_name, tv_user_id;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_recycler_box = itemView.findViewById(R.id.rl_recyler_box);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_user_id = itemView.findViewById(R.id.tv_user_id);

            // The listener is registered once per inflated view and lives as long as the holder
            // does, across every rebind.
            rl_recycler_box.setOnClickListener(new OnSingleClickListener(){

                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(mContext, ProfileSharingSentActivity.class);
                    // getAdapterPosition is read when the tap happens, so the entry sent is the
                    // one the row shows at that moment, not the one from its first bind.
                    intent.putExtra("shardev", sharesArrayList.get(getAdapterPosition()));
                    ((Activity)mContext).startActivityForResult(intent, MainActivity.REQ_CODE_SHARING_ACTIVITY);
                }
            });
        }
    }
}
