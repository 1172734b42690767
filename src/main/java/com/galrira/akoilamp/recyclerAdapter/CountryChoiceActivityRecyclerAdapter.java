/*
 * Shows a list of regions by their national name and hands the tapped region back to the hosting
 * Activity as its result, then closes that Activity. The adapter reads whichever list is current,
 * and filterList can replace that list. On a tap, the region goes back in two ways: as Intent
 * extras for the caller, and as JSON in Pref under PK_REGION_SELECTED. The Pref entry is written
 * first, before the result is set and the screen finishes. The Context given to the constructor
 * must be an Activity, because the click handler casts it.
 */
package com.galrira.akoilamp.recyclerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.RegionListInfo;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;

public class CountryChoiceActivityRecyclerAdapter extends RecyclerView.Adapter<CountryChoiceActivityRecyclerAdapter.ViewHolder>{
    /**
     * Held by reference and never copied. filterList swaps in the caller's list object as is, and
     * getItemCount calls size() on it, so it must not be null.
     */
    private ArrayList<RegionListInfo.Region> countryDataArrayList;
    /**
     * Must be an Activity. The row click casts it to call setResult and finish, and Pref is also
     * built from it.
     */
    private Context mContext;
    Pref mPref;

    public CountryChoiceActivityRecyclerAdapter(Context context, ArrayList<RegionListInfo.Region> countryDataArrayList) {
        this.mContext = context;
        this.countryDataArrayList = countryDataArrayList;
        mPref = new Pref(mContext);
    }

    @NonNull
    @Override
    public CountryChoiceActivityRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CountryChoiceActivityRecyclerAdapter.ViewHolder holder, final int position) {
        // Captured as final so the click handler later uses the region that was bound here, even
        // after more scrolling.
        final RegionListInfo.Region countryDataItem = countryDataArrayList.get(position);

        holder.tv_country.setText(countryDataItem.national);

        holder.ll_recycler_box.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void onSingleClick(View v) {

                // Joins name and dialing code with " +". For example, national "Land" and code
                // "12" give "Land +12".
                String result = countryDataItem.national + " +" + countryDataItem.code;
                Intent intent = new Intent();

                intent.putExtra("result", result);
                intent.putExtra("region_id", countryDataItem.region_id);
                MyLog.log("CountryChoiceActivityRecyclerAdapter", "region_id: " + countryDataItem.region_id);
                intent.putExtra("national", countryDataItem.national);
                intent.putExtra("code", countryDataItem.code);

                Gson gson;

                // If Gson or Pref fails here, the error is only logged. The result is still set
                // and the screen still closes.
                try {
                    gson = new Gson();
                    String regionString = gson.toJson(countryDataItem);
                    Log.e("CountryChoice", "regionString: " + regionString);
                    mPref.put("PK_REGION_SELECTED", regionString);
                }catch (Exception e) {
                    Log.e("CountryChoice", "regionString: exception: " + e.toString());
                }

                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return countryDataArrayList.size();
    }

    /**
     * Replaces the list reference and redraws every row. Passing an empty list shows no rows.
     */
    public void filterList(ArrayList<RegionListInfo.Region> dataArrayList) {
        countryDataArrayList = dataArrayList;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_recycler_box;
        RelativeLayout rl_name_box;
        TextView tv_country, tv_first_alphabet;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_recycler_box = itemView.findViewById(R.id.ll_recycler_box);
            rl_name_box = itemView.findViewById(R.id.rl_name_box);
            tv_country = itemView.findViewById(R.id.tv_country);
            tv_first_alphabet = itemView.findViewById(R.id.tv_first_alphabet);
        }
    }
}
