/*
 * Lets the user tick the days a timer repeats on and hands the result back to the screen that
 * started it. The incoming "weeklyData" flags, Monday first, fill seven int fields and their check
 * images. Each day row toggles one field and its image through onClick. Confirm rebuilds the flag
 * string and a label of day names from those fields and returns both as "weekly" and "weeklyView"
 * with RESULT_OK. Without confirm this activity sets no RESULT_OK, and the caller ignores any
 * other result code.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

public class TimerAddDoneRepeatActivity extends BaseActivity implements View.OnClickListener {

    Context mContext;
    Pref mPref;

    TextView tv_top_navi_title;
    ImageView iv_back_btn;

    TextView tv_repeat_confirm;
    ImageView iv_check_sunday;
    ImageView iv_check_monday;
    ImageView iv_check_tuesday;
    ImageView iv_check_wednesday;
    ImageView iv_check_thursday;
    ImageView iv_check_friday;
    ImageView iv_check_saturday;

    RelativeLayout rl_sunday;
    RelativeLayout rl_monday;
    RelativeLayout rl_tuesday;
    RelativeLayout rl_wednesday;
    RelativeLayout rl_thursday;
    RelativeLayout rl_friday;
    RelativeLayout rl_saturday;

    String sunday;
    String monday;
    String tuesday;
    String wednesday;
    String thursday;
    String friday;
    String saturday;

    private static final String TAG = TimerAddDoneRepeatActivity.class.getSimpleName();
    /**
     * Seven '0'/'1' flags, Monday at index 0 and Sunday at index 6; stays all zeros when no flags
     * were passed in.
     */
    String weekly = "0000000";
    String weeklyView;
    /**
     * One field per day, 1 when ticked and 0 otherwise; confirming reads these fields, not weekly.
     */
    int mondayOn;

    int tuesdayOn;
    int wednesdayOn;
    int thursdayOn;
    int fridayOn;
    int saturdayOn;
    int sundayOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_add_done_repeat);

        mContext = this;

        setFindViewById();

        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // Needs the views found above, because it sets their check images.
        showPreWeekly();        // 이전 반복 요일 data 를 보여주기 위한 메소드

        tv_repeat_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // The flags and label are rebuilt from the current per-day fields before they go
                // into the result intent.
                recordWeekData();

                Intent intent = new Intent();
                intent.putExtra("weekly", weekly);
                intent.putExtra("weeklyView", weeklyView);
                setResult(RESULT_OK, intent);
                // Closing the screen makes the caller's onActivityResult run with request code 2.
                finish();

            }
        });

    }

    // 이전 반복 요일 데이터 보여주기 위한 메소드
    // 반복 요일을 보여주기 위한 메소드
    private void showPreWeekly(){

        // Without the extra, every day stays 0 and every image keeps its layout drawable. The
        // first seven characters are each parsed as a number, so a shorter string or a non-digit
        // character throws.
        if(getIntent().getStringExtra("weeklyData") != null){
            weekly = getIntent().getStringExtra("weeklyData");
            mondayOn = Integer.parseInt(weekly.substring(0, 1));
            tuesdayOn = Integer.parseInt(weekly.substring(1, 2));
            wednesdayOn = Integer.parseInt(weekly.substring(2,3));
            thursdayOn = Integer.parseInt(weekly.substring(3, 4));
            fridayOn = Integer.parseInt(weekly.substring(4, 5));
            saturdayOn = Integer.parseInt(weekly.substring(5, 6));
            sundayOn = Integer.parseInt(weekly.substring(6, 7));

            showWeekly(sundayOn, iv_check_sunday);
            showWeekly(mondayOn, iv_check_monday);
            showWeekly(tuesdayOn, iv_check_tuesday);
            showWeekly(wednesdayOn, iv_check_wednesday);
            showWeekly(thursdayOn, iv_check_thursday);
            showWeekly(fridayOn, iv_check_friday);
            showWeekly(saturdayOn, iv_check_saturday);

        }
    }


    /**
     * Any nonzero flag shows the checked image; only 0 shows the unchecked one.
     */
    private void showWeekly(int checkNo, ImageView id_checkImg){
        if(checkNo == 0){
            id_checkImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
        }else{
            id_checkImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
        }

    }



    private void recordWeekData(){

        // The leading "" makes the ints join as text instead of adding up, so Monday and Friday
        // set give "1000100".
        weekly = mondayOn +""+ tuesdayOn + wednesdayOn + thursdayOn + fridayOn + saturdayOn + sundayOn + "";

        MyLog.log(TAG, "weekly: "+ weekly);


        // 요일 flag 값에 따른 텍스트 지정
        if(sundayOn == 1){
            // Each set day adds a space and then its short name, and unset days add nothing. The
            // label runs Monday to Sunday and is empty when no day is set; in that case the caller
            // shows its only-once text because weekly is "0000000".
            sunday = " " + getResources().getString(R.string.sunday_s);
        }else{
            sunday = "";
        }
        if(mondayOn == 1){
            monday = " " + getResources().getString(R.string.monday_s);
        }else{
            monday = "";
        }

        if(tuesdayOn == 1){
            tuesday = " " + getResources().getString(R.string.tuesday_s);
        }else{
            tuesday = "";
        }

        if(wednesdayOn == 1){
            wednesday = " " + getResources().getString(R.string.wednesday_s);
        }else{
            wednesday = "";
        }

        if(thursdayOn == 1){
            thursday = " " + getResources().getString(R.string.thursday_s);
        }else{
            thursday = "";
        }

        if(fridayOn == 1){
            friday = " " + getResources().getString(R.string.friday_s);
        }else{
            friday = "";
        }

        if(saturdayOn == 1){
            saturday = " " + getResources().getString(R.string.saturday_s);
        }else{
            saturday = "";
        }

        // 최종 String 결과 값
        weeklyView = monday + tuesday + wednesday + thursday + friday + saturday + sunday;

    }

    /**
     * Routes taps on the seven day rows, registered in setFindViewById, to their toggles; ids from
     * other views do nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_sunday:
                clickSun();
                break;

            case R.id.rl_monday:
                clickMon();
                break;
            
            case R.id.rl_tuesday:
                clickTue();
                break;

            case R.id.rl_wednesday:
                clickWed();
                break;

            case R.id.rl_thursday:
                clickThur();
                break;

            case R.id.rl_friday:
                clickFri();
                break;

            case R.id.rl_saturday:
                clickSat();
                break;
        }
    }

    /**
     * Each click method flips one day between 1 and 0 and swaps its check image to match; any
     * value other than 1 counts as unset and becomes 1.
     */
    private void clickSun() {
        if(sundayOn == 1){
            iv_check_sunday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            sundayOn = 0;
        }else{
            iv_check_sunday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            sundayOn = 1;
        }
    }

    private void clickMon() {
        if(mondayOn == 1){
            iv_check_monday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            mondayOn = 0;
        }else{
            iv_check_monday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            mondayOn = 1;
        }
    }

    private void clickTue() {
        if(tuesdayOn == 1){
            iv_check_tuesday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            tuesdayOn = 0;
        }else{
            iv_check_tuesday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            tuesdayOn = 1;
        }

    }

    private void clickWed() {
        if(wednesdayOn == 1){
            iv_check_wednesday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            wednesdayOn = 0;
        }else{
            iv_check_wednesday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            wednesdayOn = 1;
        }

    }

    private void clickThur() {
        if(thursdayOn == 1){
            iv_check_thursday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            thursdayOn = 0;
        }else{
            iv_check_thursday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            thursdayOn = 1;
        }
    }

    private void clickFri() {
        if(fridayOn == 1){
            iv_check_friday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            fridayOn = 0;
        }else{
            iv_check_friday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            fridayOn = 1;
        }

    }

    private void clickSat() {
        if(saturdayOn == 1){
            iv_check_saturday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_checkd_nor));
            saturdayOn = 0;
        }else{
            iv_check_saturday.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.img_check_icon));
            saturdayOn = 1;
        }
    }

    /**
     * Also registers this activity as the click listener for every day row, which is how onClick
     * receives the taps.
     */
    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        tv_repeat_confirm = (TextView) findViewById(R.id.tv_repeat_confirm);
        iv_check_sunday = (ImageView) findViewById(R.id.iv_check_sunday);
        iv_check_monday = (ImageView) findViewById(R.id.iv_check_monday);
        iv_check_tuesday = (ImageView) findViewById(R.id.iv_check_tuesday);
        iv_check_wednesday = (ImageView) findViewById(R.id.iv_check_wednesday);
        iv_check_thursday = (ImageView) findViewById(R.id.iv_check_thursday);
        iv_check_friday = (ImageView) findViewById(R.id.iv_check_friday);
        iv_check_saturday = (ImageView) findViewById(R.id.iv_check_saturday);

        rl_sunday = (RelativeLayout) findViewById(R.id.rl_sunday);
        rl_monday = (RelativeLayout) findViewById(R.id.rl_monday);
        rl_tuesday = (RelativeLayout) findViewById(R.id.rl_tuesday);
        rl_wednesday = (RelativeLayout) findViewById(R.id.rl_wednesday);
        rl_thursday = (RelativeLayout) findViewById(R.id.rl_thursday);
        rl_friday = (RelativeLayout) findViewById(R.id.rl_friday);
        rl_saturday = (RelativeLayout) findViewById(R.id.rl_saturday);

        rl_sunday.setOnClickListener(this);
        rl_monday.setOnClickListener(this);
        rl_tuesday.setOnClickListener(this);
        rl_wednesday.setOnClickListener(this);
        rl_thursday.setOnClickListener(this);
        rl_friday.setOnClickListener(this);
        rl_saturday.setOnClickListener(this);

    }
}
