/*
 * Lets the user create or edit one lamp timer, made of a time picker, an on/off toggle and a
 * seven-day repeat selection, and saves it to the server in one request. onCreate reads the
 * "result" extra to choose the mode. In edit mode it fills the views from the timer being edited;
 * otherwise it records the target device. The repeat row opens TimerAddDoneRepeatActivity with the
 * current weekly flags and takes back new flags in onActivityResult. The fields weekly and
 * switchOnOff hold the choices until reqTimeUpd sends them, and times and day flags stay in local
 * time until they are converted to UTC for saving.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.ControlData;
import com.galrira.akoilamp.data.TimerData;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerAddDoneActivity extends BaseActivity {

    Context mContext;
    Pref mPref;

    TextView tv_top_navi_title;
    ImageView iv_back_btn;
    TimePicker time_picker;
    ImageView iv_btn_repeat;
    ImageView iv_btn_switch;
    TextView tv_repeat_result;
    TextView tv_switch_on_off;
    TextView tv_btn_save;
    RelativeLayout rl_repeat_box;
    RelativeLayout rl_switch_box;

    private static final String TAG = TimerAddDoneActivity.class.getSimpleName();
    int iHour;
    int iMinute;
    int device_id;
    String sHour;
    String sMinute;
    String switchOnOff;
    String weeklyView;
    /**
     * Seven '0'/'1' day flags, Monday at index 0 and Sunday at index 6, in local time; all zeros
     * means the timer runs only once.
     */
    String weekly = "0000000";
    /**
     * Passed to MainActivity under "checkTimer" after a successful save.
     */
    String fromData = "timer";
    /**
     * Set only in edit mode; reqTimeUpd reads its timer_id, device_id and disable whenever
     * "result" is 1.
     */
    TimerData.TimeList.Timers timers;
    ControlData.ConList.Devices devices;
    String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_add_done);


        mContext = this;

        // View lookups must come first, since setAmendViews and the listeners below use these
        // fields.
        setFindViewById();

        mPref = new Pref(mContext);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);


        // 수정 요청인 경우 이에 맞는 뷰 설정을 해 줌
        if(getIntent().getIntExtra("result", -1) == 1){
            setAmendViews();
        }else{
            // New-timer mode: the device sent as "conlist" supplies the device_id used in the
            // create request, so the extra is required here.
            devices = (ControlData.ConList.Devices) getIntent().getSerializableExtra("conlist");
            device_id = devices.device_id;

            MyLog.log(TAG, "device_id: " + device_id);

        }


        // 처음에 시작을 대비하여 switch 의 값을 저장시켜 주는 부분
        switchOnOff = tv_switch_on_off.getText().toString();
        MyLog.log(TAG, "onCreate:switchOnOff: " + switchOnOff);

        // 반복주기 선택화면 이벤트 리스너
        rl_repeat_box.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Sends the current flags so the repeat screen opens with them ticked; request
                // code 2 is the one onActivityResult checks.
                Intent intent = new Intent(mContext, TimerAddDoneRepeatActivity.class);
                intent.putExtra("weeklyData", weekly);
                startActivityForResult(intent, 2);
            }
        });

        // 켜고/끄기 이벤트 리스너
        rl_switch_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses a plain listener rather than the single-click one, so every tap toggles the
                // state.
                changeSwitchOnOff();

            }
        });

        // 저장하기 이벤트 리스너
        tv_btn_save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                reqTimeUpd();

            }
        });
    }

    // 선택한 반복 주기 데이터를 가져오는  부분
    // startActivityForResult() 를 통해 호출하였고, 완료되면 자동으로 해당 메소드가 호출되어 실행 시킨다.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled repeat screen or any other request code leaves weekly and the label
        // unchanged. Example: "1000100" shows the returned weeklyView, while "0000000" shows
        // only_once.
        if(requestCode == 2 && resultCode == RESULT_OK){
            weekly = data.getStringExtra("weekly");         // 반복요일 : 0011011 이렇게 flag 값으로 가져온다
            weeklyView = data.getStringExtra("weeklyView"); // 요일이름 : 월요일 들 이렇게 요일이름을 표시
            if(weekly.equals("0000000")){
                tv_repeat_result.setText(R.string.only_once);
            }else{
                tv_repeat_result.setText(weeklyView);
            }

        }
    }

    /**
     * Builds the timeupd JSON request and posts it on the thread pool. Edit mode reuses the stored
     * timer's ids and disable value; new mode sends timer_id 0, the device from the intent and
     * disable 0. The picker time and the day flags are converted from local time to UTC just
     * before sending.
     */
    private void reqTimeUpd() {

        JSONObject object = new JSONObject();

        try {
            object.put("api", "timeupd");
            object.put("id", BaseApplication.getPrefId(mPref));
            object.put("token", BaseApplication.getPrefToken(mPref));
            // After any toggle switchOnOff holds "On" or "Off", so the server receives "on" or
            // "off".
            object.put("onoff", switchOnOff.toLowerCase());

            // The default here is 0 while onCreate uses -1; both treat any value other than 1 as a
            // new timer.
            if (getIntent().getIntExtra("result", 0) == 1) {
                object.put("timer_id", timers.timer_id);
                object.put("device_id", timers.device_id);
                object.put("disable", timers.disable);
            } else {
                object.put("timer_id", 0);
                object.put("device_id", device_id);
                object.put("disable", 0);

                MyLog.log(TAG, "KEY_DEVICE_ID: reqTimeUpd: " + device_id);

            }

            String convertedTime = TimerData.convertLocaleTimeToUtc(receiveTimePickerValue());
            // The day conversion takes the same local HHmm as the time conversion, because the
            // flags are converted relative to that time.
            String convertedWeekly = TimerData.convertLocaleDayToUtc(receiveTimePickerValue(), weekly);

            MyLog.log(TAG, "reqTimeUpd convertedHHmm: " + convertedTime + " convertedWeekly:" + convertedWeekly);
            object.put("hhmm", convertedTime);
            object.put("weekly", convertedWeekly);

            new SendPostAsyncTask(mContext, "https://timer-api.example/prod/timer", object, new CustomCallback() {
                @Override
                public void completionHandler(boolean isSuccess, JSONObject result) {
                    try {

                        // Only return code 0 counts as success: the whole activity stack is closed
                        // and MainActivity is reopened with checkTimer. Other codes and parse
                        // errors are only logged and leave this screen open.
                        if (result.getInt("return") == 0) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            BaseActivity.finishAllActivity();
                            intent.putExtra("checkTimer", fromData);

                            startActivity(intent);

                        }

                    } catch (JSONException e) {
                        MyLog.log(TAG, "JSONException:reqTimeUpd: " + e.toString());
                    } catch (Exception e) {
                        MyLog.log(TAG, "ExceptionTask: " + e.toString());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // An error while building the request is only logged, and nothing is sent.
            MyLog.log(TAG, "Exception:reqTimeUpd: " + e.toString());
        }
    }

    /**
     * Edit mode: loads the timer from "timelist", shows its UTC hhmm as local time on the picker,
     * rebuilds the repeat label and sets the on/off label from timers.onoff. Only "on" counts as
     * on. Example: a local time of "0930" puts 9 and 30 on the picker.
     */
    private void setAmendViews() {
        timers = (TimerData.TimeList.Timers) getIntent().getSerializableExtra("timelist");

        // changeRepeatViewType overwrites this with the local-day flags, which the rest of the
        // screen uses.
        weekly = timers.weekly;

        time = timers.hhmm; // Server (UTC) Time to set Locale Time;

        time = TimerData.convertUtcTimeToLocale(time);

        // Assumes the converted time has at least four characters, HH then mm.
        sHour = time.substring(0, 2);
        sMinute = time.substring(2, 4);

        iHour = Integer.parseInt(sHour);
        iMinute = Integer.parseInt(sMinute);

        // setHour and setMinute exist from API 23; older devices use the deprecated setCurrentHour
        // and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            time_picker.setHour(iHour);         // 피커 현재 시간 설정
            time_picker.setMinute(iMinute);     // 피커 현재 분 설정
        } else {
            time_picker.setCurrentHour(iHour);
            time_picker.setCurrentMinute(iMinute);
        }

        MyLog.log(TAG, "setAmendViews: timers: " + timers.toString());
        String convertRepeatDayText = changeRepeatViewType();
        MyLog.log(TAG, "setAmendViews: repeatDayText: " + convertRepeatDayText);
        tv_repeat_result.setText(convertRepeatDayText);
        if ("on".equals(timers.onoff)) {
            tv_switch_on_off.setText(R.string.on);
            tv_switch_on_off.setTextColor(getResources().getColor(R.color.color_bright_blue));
        } else {
            tv_switch_on_off.setText(getText(R.string.off));
            tv_switch_on_off.setTextColor(getResources().getColor(R.color.color_text_grey));
        }
        MyLog.log(TAG, "setAmendViews:tv_switch_on_off: " + tv_switch_on_off.getText().toString());
    }

    /**
     * Only the exact text "On" counts as on, so any other value becomes "On" on the next tap; the
     * label color follows the new state.
     */
    private void changeSwitchOnOff() {
        if (switchOnOff.equals("On")) {
            tv_switch_on_off.setText(getText(R.string.off));
            tv_switch_on_off.setTextColor(getResources().getColor(R.color.color_text_grey));

            switchOnOff = "Off";
            MyLog.log(TAG, "changeSwitchOnOff:On:switchOnOff: " + switchOnOff);
        } else {
            tv_switch_on_off.setText(R.string.on);
            tv_switch_on_off.setTextColor(getResources().getColor(R.color.color_bright_blue));

            switchOnOff = "On";
            MyLog.log(TAG, "changeSwitchOnOff:Off:switchOnOff: " + switchOnOff);
        }
    }

    // 타임 피커에서 선택한 시간 값을 받아 오기 위한 부분!
    private String receiveTimePickerValue(){
        // Reads the picker in 24-hour form and zero-pads each part, so 7:05 gives "0705" and 18:30
        // gives "1830". It also overwrites the sHour and sMinute fields.
        String sHHmm;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(time_picker.getHour() < 10){
                sHour = "0" + time_picker.getHour();
            }else{
                sHour = time_picker.getHour() + "";
            }
            if(time_picker.getMinute() < 10){
                sMinute = "0" + time_picker.getMinute();
            }else{
                sMinute = time_picker.getMinute() + "";
            }
        }else{
            if(time_picker.getCurrentHour() < 10){
                sHour = "0" + time_picker.getCurrentHour();
            }else{
                sHour = time_picker.getCurrentHour() + "";
            }
            if(time_picker.getCurrentMinute() < 10){
                sMinute = "0" + time_picker.getCurrentMinute();
            }else{
                sMinute = time_picker.getCurrentMinute() + "";
            }
        }

        sHHmm = sHour + sMinute;

        return sHHmm;
    }


    // 요일 표시 형태 변환을 위한 부분
    private String changeRepeatViewType(){
        // Converts the stored UTC flags to local days using the UTC hhmm, then joins the names of
        // the set days from Monday to Sunday, each followed by a space. Example: converted
        // "1010000" gives monday_s then wednesday_s, and "0000000" gives only_once. Parsing
        // expects at least seven digit characters.
        String convertedWeekly = TimerData.convertUtcDayToLocale(timers.hhmm, timers.weekly);
        String sunday_s = "";
        String monday_s = "";
        String tuesday_s = "";
        String wednesday_s = "";
        String thursday_s = "";
        String friday_s = "";
        String saturday_s = "";
        MyLog.log(TAG, "changeRepeatViewType: convertedWeekly: " + convertedWeekly);

        // 요일 각 자리의 flag 값 (1이면 선택 / 0이면 해제)
        int mondayOn = Integer.parseInt(convertedWeekly.substring(0, 1));
        int tuesdayOn = Integer.parseInt(convertedWeekly.substring(1,2));
        int wednesdayOn = Integer.parseInt(convertedWeekly.substring(2, 3));
        int thursdayOn = Integer.parseInt(convertedWeekly.substring(3, 4));
        int fridayOn = Integer.parseInt(convertedWeekly.substring(4, 5));
        int saturdayOn = Integer.parseInt(convertedWeekly.substring(5, 6));
        int sundayOn = Integer.parseInt(convertedWeekly.substring(6, 7));

        // 요일 flag 값이 1일 때(체크 표시), 요일 텍스트 문자를 표시
        if(sundayOn == 1){
            sunday_s = getResources().getString(R.string.sunday_s)+ " ";

        }
        if(mondayOn == 1){
            monday_s = getResources().getString(R.string.monday_s)+ " ";
        }
        if(tuesdayOn == 1){
            tuesday_s = getResources().getString(R.string.tuesday_s)+ " ";
        }
        if(wednesdayOn == 1){
            wednesday_s = getResources().getString(R.string.wednesday_s)+ " ";
        }
        if(thursdayOn == 1){
            thursday_s = getResources().getString(R.string.thursday_s)+ " ";
        }
        if(fridayOn == 1){
            friday_s = getResources().getString(R.string.friday_s)+ " ";
        }
        if(saturdayOn == 1){
            saturday_s = getResources().getString(R.string.saturday_s)+ " ";
        }

        if(convertedWeekly.equals("0000000")){
            weeklyView = getResources().getString(R.string.only_once);
        }else{
            weeklyView = monday_s + tuesday_s + wednesday_s + thursday_s + friday_s + saturday_s + sunday_s;
        }

        // 서버(UTC) 값에서 현재 타임존 으로 setting 할 때 사용할 값을  weekly로 선언했다.
        weekly = convertedWeekly;

        MyLog.log(TAG, "changeRepeatViewType: weeklyView: " + weeklyView);

        // The same text also stays in weeklyView.
        return weeklyView;
    }


    /**
     * Must run right after setContentView, because every other method uses these fields.
     */
    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        iv_btn_repeat = (ImageView) findViewById(R.id.iv_btn_repeat);
        iv_btn_switch = (ImageView) findViewById(R.id.iv_btn_switch);
        tv_repeat_result = (TextView) findViewById(R.id.tv_repeat_result);
        tv_switch_on_off = (TextView) findViewById(R.id.tv_switch_on_off);
        tv_btn_save = (TextView) findViewById(R.id.tv_btn_save);
        rl_repeat_box = (RelativeLayout) findViewById(R.id.rl_repeat_box);
        rl_switch_box = (RelativeLayout) findViewById(R.id.rl_switch_box);

    }


}
