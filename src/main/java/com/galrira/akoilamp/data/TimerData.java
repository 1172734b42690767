/*
 * Gson models for timer records, a Timers list and two single timer_id objects, plus stateless
 * static helpers that move an "HHmm" time and its weekly flag string between the default time zone
 * and UTC. Time and day are converted separately: the time methods shift the clock by the zone's
 * offset now and wrap at midnight, while each day method asks calLocaleDayToUtc or
 * calUtcDayToLocale for -1, 0 or 1 and rotates the weekly characters by that many places. A day
 * method must get the same hhmm as its time method, before conversion, since it reparses it to
 * find the day change.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;
import com.galrira.akoilamp.utils.MyLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TimerData implements Serializable {
    private static final String TAG = "TimerData";

    public static class TimeList extends BaseInfo implements Serializable{

        /**
         * Null, not empty, when "timers" is absent; entries carry no resultCode.
         */
        @SerializedName("timers")
        public ArrayList<Timers> timers;

        public static class Timers implements Serializable {
            @SerializedName("timer_id")
            public int timer_id;
            @SerializedName("device_id")
            public int device_id;
            @SerializedName("device_nick")
            public String device_nick;
            @SerializedName("hhmm")
            public String hhmm;
            @SerializedName("weekly")
            public String weekly;
            @SerializedName("onoff")
            public String onoff;
            @SerializedName("disable")
            public int disable;

            @Override
            public String toString() {
                return "Timers{" +
                        "timer_id='" + timer_id + '\'' +
                        ", device_id='" + device_id + '\'' +
                        ", device_nick='" + device_nick + '\'' +
                        ", hhmm='" + hhmm + '\'' +
                        ", weekly='" + weekly + '\'' +
                        ", onoff='" + onoff + '\'' +
                        ", disable='" + disable + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "TimeList{" +
                    "timers=" + timers +
                    '}';
        }
    }
    public static class TimeUpd extends BaseInfo implements Serializable{

        @SerializedName("timer_id")
        public int timer_id;

        @Override
        public String toString() {
            return "TimeUpd{" +
                    "timer_id='" + timer_id + '\'' +
                    '}';
        }
    }
    public static class TimeDel extends BaseInfo implements Serializable{

        @SerializedName("timer_id")
        public int timer_id;

        @Override
        public String toString() {
            return "TimeDel{" +
                    "timer_id='" + timer_id + '\'' +
                    '}';
        }
    }

    /**
     * Converts a local "HHmm" time to UTC at the zone's offset now, daylight saving included.
     * Example at UTC+9: "0830" becomes "2330". A parse failure returns "".
     */
    public static String convertLocaleTimeToUtc(String hhmm) {
        String tar = "";
        // Parse and format both use the default zone, so only the added offset moves the clock.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        try {
            TimeZone tz1 = TimeZone.getTimeZone("UTC");
            TimeZone tz2 = TimeZone.getDefault();
            // UTC's raw offset is 0, so this is minus the local offset now, for example -32400000
            // ms at UTC+9.
            long offsetToUtc = tz1.getRawOffset()-tz2.getOffset(System.currentTimeMillis());
            Date date = sdf.parse(hhmm);
            // Formatting keeps only hours and minutes, so a shift past midnight wraps within the
            // day; the day change comes from calLocaleDayToUtc.
            Date currDate1 = new Date(date.getTime() + offsetToUtc);
            tar = sdf.format(currDate1);
        } catch (Exception e) {
        }
        return tar;
    }

    /**
     * weekly must be non-null; an empty string comes back empty, and any length works since the
     * wrap uses the string's own length.
     */
    public static String convertLocaleDayToUtc(String hhmm, String weekly) {
        MyLog.log(TAG,"ori timerArrayList weekly : "+weekly);
        char[] weeklyArr = weekly.toCharArray();
        int flag = calLocaleDayToUtc(hhmm);
        char[] weeklyArr2 = new char[weeklyArr.length];

        // rotate the weekly flags by the day offset, wrapping around the week
        for (int i=0;i<weeklyArr.length;i++){
            int day = i + flag;
            if (day < 0){
                day += weeklyArr.length;
            } else if (day > weeklyArr.length-1){
                day -= weeklyArr.length;
            }
            // With flag -1, "1000000" moves index 0 to 6 and gives "0000001"; with flag 1,
            // "0000001" gives "1000000". One wrap suffices because flag is only -1, 0 or 1, and
            // each slot is filled once.
            weeklyArr2[day] = weeklyArr[i];
        }

        String newWeekly = "";
        for (int i=0;i<weeklyArr2.length;i++){
            newWeekly += weeklyArr2[i];
        }
        MyLog.log(TAG,"new timerArrayList weekly : "+newWeekly);
        return newWeekly;
    }

    /**
     * Finds the day change of a local hhmm moved to UTC by comparing weekday numbers before and
     * after the same shift convertLocaleTimeToUtc applies; any exception gives 0, leaving weekly
     * unrotated.
     */
    public static int calLocaleDayToUtc(String hhmm) {
        int tar;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        try {
            // With no date in the pattern, this is 1 January 1970 at hhmm in the default zone, a
            // Thursday (5).
            Date date = sdf.parse(hhmm);
            MyLog.log(TAG,"calLocaleDayToUtc timecheck date : "+date.toString());
            TimeZone tz1 = TimeZone.getTimeZone("UTC");
            TimeZone tz2 = TimeZone.getDefault();
            long offsetToUtc = tz1.getRawOffset()-tz2.getOffset(System.currentTimeMillis());
            Date date2 = new Date(date.getTime() + offsetToUtc);
            MyLog.log(TAG,"calLocaleDayToUtc timecheck utc date2 : "+date2.toString());
            // 1<= <=7 sample sunday==1
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            // res is the local weekday minus the UTC one. In a fixed UTC+9 zone, "0830" is
            // Thursday (5) and Wednesday (4) after the shift, so res 1 gives -1; in UTC-5, "2200"
            // moves to Friday (6), so res -1 gives 1.
            int res = cal.get(Calendar.DAY_OF_WEEK) - cal2.get(Calendar.DAY_OF_WEEK);
            MyLog.log(TAG,"timecheck converted day of week\n utc: "+cal.get(Calendar.DAY_OF_WEEK)+"\n local: "+cal2.get(Calendar.DAY_OF_WEEK)+"\n res: "+res);
            // day offset to apply to the weekly flags
            if (res == 0){
                tar = 0;
            } else if(res >= 0 && res < 6){
                tar = -1;
            } else {
                tar = 1;
            }
        } catch (Exception e) {
            tar = 0;
        }
        return tar;
    }

    /**
     * Inverse of convertLocaleTimeToUtc: subtracting offsetToUtc adds the local offset, so at
     * UTC+9 "2330" becomes "0830"; a parse failure returns "".
     */
    public static String convertUtcTimeToLocale(String hhmm) {
        String tar = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        try {
            TimeZone tz1 = TimeZone.getTimeZone("UTC");
            TimeZone tz2 = TimeZone.getDefault();
            long offsetToUtc = tz1.getRawOffset()-tz2.getOffset(System.currentTimeMillis());
            Date date = sdf.parse(hhmm);
            Date currDate1 = new Date(date.getTime() - offsetToUtc);
            tar = sdf.format(currDate1);
        } catch (Exception e) {
        }
        return tar;
    }

    /**
     * Same rotation, with calUtcDayToLocale's flag, so hhmm must be the UTC time before
     * conversion; flag 1 turns "1000000" into "0100000".
     */
    public static String convertUtcDayToLocale(String hhmm, String weekly) {
        MyLog.log(TAG,"ori timerArrayList weekly : "+weekly);
        char[] weeklyArr = weekly.toCharArray();
        int flag = calUtcDayToLocale(hhmm);
        char[] weeklyArr2 = new char[weeklyArr.length];

        // rotate the weekly flags by the day offset, wrapping around the week
        for (int i=0;i<weeklyArr.length;i++){
            int day = i + flag;
            if (day < 0){
                day += weeklyArr.length;
            } else if (day > weeklyArr.length-1){
                day -= weeklyArr.length;
            }
            weeklyArr2[day] = weeklyArr[i];
        }

        String newWeekly = "";
        for (int i=0;i<weeklyArr2.length;i++){
           newWeekly += weeklyArr2[i];
        }
        MyLog.log(TAG,"new timerArrayList weekly : "+newWeekly);
        return newWeekly;
    }

    /**
     * Same comparison in the other direction; its sign is opposite to calLocaleDayToUtc's because
     * res still counts local minus UTC while the flags now move toward local days, and an
     * exception again gives 0.
     */
    public static int calUtcDayToLocale(String hhmm) {
        int tar;
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        // Set time zone is UTC for setting
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Parsing in UTC makes date 1 January 1970 at hhmm UTC, a Thursday there, whatever the
            // default zone.
            Date date = sdf.parse(hhmm);
            MyLog.log(TAG,"calUtcDayToLocale timecheck date : "+date.toString());
            TimeZone tz1 = TimeZone.getTimeZone("UTC");
            TimeZone tz2 = TimeZone.getDefault();
            long offsetToUtc = tz1.getRawOffset()-tz2.getOffset(System.currentTimeMillis());
            // Subtracting the local offset makes date2 read locally as the UTC wall time, so cal
            // gives the local weekday and cal2 the UTC one.
            Date date2 = new Date(date.getTime() + offsetToUtc);
            MyLog.log(TAG,"calUtcDayToLocale timecheck utc date2 : "+date2.toString());
            // 1<= <=7 sample sunday==1
            // Days are read at the local offset now, the one offsetToUtc holds, and not at the
            // zone's offset in 1970, where date falls.
            Calendar cal = Calendar.getInstance(new SimpleTimeZone((int) -offsetToUtc, "local"));
            cal.setTime(date);
            // Same fixed zone as cal; the int cast holds, as a 14 h offset is only 50,400,000 ms.
            Calendar cal2 = Calendar.getInstance(new SimpleTimeZone((int) -offsetToUtc, "local"));
            cal2.setTime(date2);
            // At UTC+9, "2330" reads as Friday (6) against Thursday (5), so res 1 gives 1; at
            // UTC-5, "0300" gives Wednesday (4) against Thursday (5), so res -1 gives -1.
            int res = cal.get(Calendar.DAY_OF_WEEK) - cal2.get(Calendar.DAY_OF_WEEK);
            MyLog.log(TAG,"timecheck converted day of week\n utc: "+cal.get(Calendar.DAY_OF_WEEK)+"\n local: "+cal2.get(Calendar.DAY_OF_WEEK)+"\n res: "+res);
            // day offset to apply to the weekly flags
            if (res == 0){
                tar = 0;
            } else if(res >= 0 && res < 6){
                tar = 1;
            } else {
                tar = -1;
            }
        } catch (Exception e) {
            tar = 0;
        }
        return tar;
    }
}
