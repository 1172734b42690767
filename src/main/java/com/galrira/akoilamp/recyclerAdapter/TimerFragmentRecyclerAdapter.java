/*
 * Binds each timer to a row showing its device nickname, its start time in local HH:mm, the local
 * weekdays it repeats on, and whether it switches the lamp on or off, dimmed when disabled. The
 * stored time and weekly flags are treated as UTC and converted through TimerData before display,
 * and getRepeatText maps the converted flag string onto DAY_NAMES. A tap starts
 * TimerAddDoneActivity with "result" set to 1 and the timer under "timelist". The context must be
 * an Activity for the cast in the click handler.
 */
package com.galrira.akoilamp.recyclerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrira.akoilamp.R;
import com.galrira.akoilamp.activity.TimerAddDoneActivity;
import com.galrira.akoilamp.data.TimerData;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;

import java.util.ArrayList;

/**
 * Lists the user's timers in local time; a tap opens the timer screen in edit mode.
 */
public class TimerFragmentRecyclerAdapter extends RecyclerView.Adapter<TimerFragmentRecyclerAdapter.ViewHolder> {
    private static final String TAG = "TimerFragmentRecyclerAdapter";
    // Monday first, matching the order of the weekly flags.
    private static final int[] DAY_NAMES = {R.string.monday_s, R.string.tuesday_s, R.string.wednesday_s,
            R.string.thursday_s, R.string.friday_s, R.string.saturday_s, R.string.sunday_s};

    private Context mContext;
    /**
     * The caller's list, read directly by binding and counting; a null list throws.
     */
    private ArrayList<TimerData.TimeList.Timers> timersArrayList;

    public TimerFragmentRecyclerAdapter(Context mContext, ArrayList<TimerData.TimeList.Timers> timersArrayList) {
        this.mContext = mContext;
        this.timersArrayList = timersArrayList;
    }

    @NonNull
    @Override
    public TimerFragmentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_timer, parent, false);
        return new TimerFragmentRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TimerFragmentRecyclerAdapter.ViewHolder holder, final int position) {
        final TimerData.TimeList.Timers timerItem = timersArrayList.get(position);

        holder.tv_device_name.setText(timerItem.device_nick);

        // hhmm is UTC on the server; show it as local "HH:mm".
        String time = timerItem.hhmm == null ? "" : TimerData.convertUtcTimeToLocale(timerItem.hhmm);
        // A converted string of at least four characters shows its first four as HH:mm, e.g.
        // "0730" gives "07:30". Anything shorter, including the empty string for a null hhmm, is
        // shown unchanged.
        holder.tv_time.setText(time.length() >= 4 ? time.substring(0, 2) + ":" + time.substring(2, 4) : time);

        holder.tv_repeat.setText(getRepeatText(timerItem));

        // The constant-first equals also copes with a null onoff; any value other than exactly
        // "on", null included, shows the grey off label.
        if ("on".equals(timerItem.onoff)) {
            holder.tv_onoff.setText(R.string.on);
            holder.tv_onoff.setTextColor(ContextCompat.getColor(mContext, R.color.color_bright_blue));
        } else {
            holder.tv_onoff.setText(R.string.off);
            holder.tv_onoff.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_grey));
        }

        // disable is an int; 1 dims the row.
        holder.ll_timer_box.setAlpha(timerItem.disable == 1 ? 0.4f : 1.0f);

        // Listener set on every bind, so a recycled row always opens the timer it currently shows.
        holder.ll_timer_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MyLog.log(TAG, "onSingleClick: " + timerItem.toString());
                Intent intent = new Intent(mContext, TimerAddDoneActivity.class);
                // The add adapter opens the same screen without this extra, so its presence marks
                // editing an existing timer.
                intent.putExtra("result", 1);
                intent.putExtra("timelist", timerItem);
                ((Activity) mContext).startActivity(intent);
            }
        });
    }

    /**
     * Day names of the local-time weekly flags, separated by spaces as in TimerAddDoneRepeatActivity,
     * or the one-time label when no day is set.
     */
    private String getRepeatText(TimerData.TimeList.Timers timerItem) {
        // The weekday conversion needs the time as well, because shifting from UTC can move a
        // timer to the previous or next day; without either value the row says once.
        if (timerItem.weekly == null || timerItem.hhmm == null) {
            return mContext.getString(R.string.only_once);
        }
        String weekly = TimerData.convertUtcDayToLocale(timerItem.hhmm, timerItem.weekly);
        StringBuilder days = new StringBuilder();
        // Bounded by both lengths, so a flag string shorter than seven only names its own days and
        // characters past the seventh are ignored.
        for (int i = 0; i < weekly.length() && i < DAY_NAMES.length; i++) {
            // Only '1' marks a day; any other character counts as off.
            if (weekly.charAt(i) == '1') {
                // For "1010000" this builds " " + monday_s + " " + wednesday_s; the trim below
                // drops the leading space.
                days.append(" ").append(mContext.getString(DAY_NAMES[i]));
            }
        }
        // A flag string with no '1' in its first seven characters, such as "0000000", falls back
        // to the once label.
        return days.length() == 0 ? mContext.getString(R.string.only_once) : days.toString().trim();
    }

    @Override
    public int getItemCount() {
        return timersArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_timer_box;
        TextView tv_time, tv_device_name, tv_repeat, tv_onoff;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_timer_box = itemView.findViewById(R.id.ll_timer_box);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_repeat = itemView.findViewById(R.id.tv_repeat);
            tv_onoff = itemView.findViewById(R.id.tv_onoff);
        }
    }
}
