/*
 * Checks the timer tab and the add and edit timer screens against timers stored through the
 * timeupd and timelist api calls. Before each test, freshApp saves the default zone, sets it to
 * UTC+9 and logs in a new account; afterwards closeApp restores the saved zone. Timers are stored
 * in UTC as hhmm plus a seven-character weekly string, while the screens show local time and days,
 * so each test writes one side and checks the other. lamp adds lamps, and pickDays drives the
 * repeat screen and hands its result back to the calling screen.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.TimerAddDoingActivity;
import com.galrira.akoilamp.activity.TimerAddDoneActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The timer list on the main screen's timer tab, adding a timer, editing one. The
 * phone's zone is UTC+9 so that times and days are moved between UTC and local time; 08:30 local
 * on Monday is 23:30 UTC on Sunday. One case takes a zone in summer time instead.
 */
@Config(qualifiers = "h1000dp")
public class TimerTest extends AppTestBase {

    /**
     * The default zone from before setup, put back in closeApp.
     */
    private TimeZone zone;
    private JSONObject me;

    @Before
    public void freshApp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        me = account("alice@example.com", "pw1234");
        storeLogin(me);
    }

    @After
    public void closeApp() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listShowsLocalTimesEmptyStateAndFollowsPushes() throws Exception {
        MainActivity main = launch(MainActivity.class, timerTab());
        // With no timers, the add box shows, the list is GONE and the info box reads No timers
        // yet.
        waitUntil(() -> main.findViewById(R.id.rl_add_schedule_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_recycler_box).getVisibility());
        assertEquals("No timers yet.", text(main.findViewById(R.id.tv_info_box)));
        click(main.findViewById(R.id.tv_btn_add_device));
        assertEquals(TimerAddDoingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        destroy(false);

        // A timer_id of 0 creates a new timer, and the new id comes back as timer_id.
        int lamp1 = lamp("AKL-1"), lamp2 = lamp("AKL-2");
        // Stored UTC values and what the list must show at +9: 2330 with 0100001 is 08:30 Mon Wed,
        // 0100 with no days is 10:00 Only once, and 1200 with 1000000 is 21:00 Mon. Read Monday
        // first, 0100001 marks Tuesday and Sunday in UTC; at 23:30 UTC plus nine hours each lands
        // on the next local day, giving Wednesday and Monday.
        as(me, "timeupd", "timer_id", 0, "device_id", lamp1, "hhmm", "2330", "weekly", "0100001", "onoff", "on", "disable", 0);
        int once = as(me, "timeupd", "timer_id", 0, "device_id", lamp1, "hhmm", "0100", "weekly", "0000000",
                "onoff", "off", "disable", 0).getInt("timer_id");
        as(me, "timeupd", "timer_id", 0, "device_id", lamp2, "hhmm", "1200", "weekly", "1000000", "onoff", "on", "disable", 0);
        cloud.takePushes(me.getInt("id"));

        MainActivity list = launch(MainActivity.class, timerTab());
        waitUntil(() -> rows(list).size() == 3);
        assertEquals("Your timers", text(list.findViewById(R.id.tv_info_box)));
        assertRow(rows(list).get(0), "08:30", "Lamp 1", "Mon Wed", "On");
        assertRow(rows(list).get(1), "10:00", "Lamp 1", "Only once", "Off");
        assertRow(rows(list).get(2), "21:00", "Lamp 2", "Mon", "On");
        // Before the changes below, the first row is fully opaque.
        assertEquals(1f, rows(list).get(0).getAlpha(), 0f);

        // Removing Lamp 2 and saving the one-off timer again, then delivering pushes, must update
        // the open list without a relaunch: Lamp 2's timer is gone and both remaining rows are
        // drawn at alpha 0.4.
        as(me, "condevdel", "device_id", lamp2);
        as(me, "timeupd", "timer_id", once, "device_id", lamp1, "hhmm", "0100", "weekly", "0000000", "onoff", "off", "disable", 0);
        deliverPushes(me.getInt("id"));
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        for (View row : rows) {
            assertEquals("Lamp 1", text(row.findViewById(R.id.tv_device_name)));
            assertEquals(0.4f, row.getAlpha(), 0.001f);
        }
    }

    @Test
    public void addTimerForLampWithDaysAndOff() throws Exception {
        int lamp = lamp("AKL-1");
        MainActivity main = launch(MainActivity.class, timerTab());
        waitUntil(() -> main.findViewById(R.id.rl_add_schedule_box).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.iv_plus_btn));
        Activity doing = follow(main);
        waitUntil(() -> rows(doing).size() == 1);
        assertEquals("Lamp 1", text(rows(doing).get(0).findViewById(R.id.tv_device_name)));
        click(rows(doing).get(0));

        Activity done = follow(doing);
        assertTrue(done instanceof TimerAddDoneActivity);
        // 08:30 local on Monday and Wednesday, with the switch toggled to Off.
        setTime(done, 8, 30);
        pickDays(done, R.id.rl_monday, R.id.rl_wednesday);
        assertEquals("Mon Wed", text(done.findViewById(R.id.tv_repeat_result)).trim());
        click(done.findViewById(R.id.rl_switch_box));
        assertEquals("Off", text(done.findViewById(R.id.tv_switch_on_off)));
        click(done.findViewById(R.id.tv_btn_save));

        // Saving starts a new MainActivity and finishes the old one and both timer screens.
        Activity back = follow(done);
        assertTrue(back instanceof MainActivity && main.isFinishing() && doing.isFinishing() && done.isFinishing());
        waitUntil(() -> rows(back).size() == 1);
        assertRow(rows(back).get(0), "08:30", "Lamp 1", "Mon Wed", "Off");
        // The stored timer is the UTC form of what was picked: 08:30 on Monday and Wednesday at +9
        // is 2330 with weekly 0100001.
        JSONArray timers = as(me, "timelist").getJSONArray("timers");
        assertEquals(1, timers.length());
        assertEquals(lamp, timers.getJSONObject(0).getInt("device_id"));
        assertEquals("2330", timers.getJSONObject(0).getString("hhmm"));
        assertEquals("0100001", timers.getJSONObject(0).getString("weekly"));
        assertEquals("off", timers.getJSONObject(0).getString("onoff"));
    }

    @Test
    public void editTimerChangesTimeAndNoDaysMeansOnlyOnce() throws Exception {
        int lamp = lamp("AKL-1");
        int id = as(me, "timeupd", "timer_id", 0, "device_id", lamp, "hhmm", "2330", "weekly", "0100001",
                "onoff", "on", "disable", 0).getInt("timer_id");
        MainActivity main = launch(MainActivity.class, timerTab());
        waitUntil(() -> rows(main).size() == 1);
        click(rows(main).get(0));

        Activity edit = follow(main);
        // The edit screen must be opened with a result extra of 1; reading with default 0 makes a
        // missing extra fail.
        assertEquals(1, edit.getIntent().getIntExtra("result", 0));
        TimePicker picker = edit.findViewById(R.id.time_picker);
        // Stored 2330 UTC on Sunday and Tuesday must show as 08:30 on Monday and Wednesday.
        assertEquals(8, picker.getHour());
        assertEquals(30, picker.getMinute());
        assertEquals("Mon Wed", text(edit.findViewById(R.id.tv_repeat_result)).trim());
        assertEquals("On", text(edit.findViewById(R.id.tv_switch_on_off)));
        // Clicking Monday and Wednesday again turns both off, leaving no days, which reads Only
        // once.
        setTime(edit, 21, 15);
        pickDays(edit, R.id.rl_monday, R.id.rl_wednesday);
        assertEquals("Only once", text(edit.findViewById(R.id.tv_repeat_result)));
        click(edit.findViewById(R.id.tv_btn_save));

        Activity back = follow(edit);
        waitUntil(() -> rows(back).size() == 1);
        assertRow(rows(back).get(0), "21:15", "Lamp 1", "Only once", "On");
        JSONArray timers = as(me, "timelist").getJSONArray("timers");
        assertEquals(1, timers.length());
        assertEquals(id, timers.getJSONObject(0).getInt("timer_id"));
        // 21:15 at +9 is 12:15 UTC on the same day, and no days are stored as 0000000.
        assertEquals("1215", timers.getJSONObject(0).getString("hhmm"));
        assertEquals("0000000", timers.getJSONObject(0).getString("weekly"));
    }

    @Test
    public void summerTimeMovesTimesAndDays() throws Exception {
        // A zone in summer time today: Sydney's from October to April, else Berlin's.
        TimeZone summer = TimeZone.getTimeZone("Australia/Sydney");
        if (!summer.inDaylightTime(new Date())) {
            summer = TimeZone.getTimeZone("Europe/Berlin");
        }
        TimeZone.setDefault(summer);
        // 00:30 on Tuesday there is, at today's offset, Monday in UTC.
        int utc = (30 - summer.getOffset(System.currentTimeMillis()) / 60000 + 24 * 60) % (24 * 60);
        // getOffset is in milliseconds, so dividing by 60000 gives minutes, and adding 1440 keeps
        // the value positive before the modulo. Sydney at +11 hours: 30 - 660 + 1440 = 810, stored
        // as 1330; Berlin at +2 hours gives 1350, stored as 2230.
        as(me, "timeupd", "timer_id", 0, "device_id", lamp("AKL-1"), "hhmm", String.format("%02d%02d", utc / 60, utc % 60),
                "weekly", "1000000", "onoff", "on", "disable", 0);
        MainActivity list = launch(MainActivity.class, timerTab());
        waitUntil(() -> rows(list).size() == 1);
        assertRow(rows(list).get(0), "00:30", "Lamp 1", "Tue", "On");
    }

    private static void setTime(Activity done, int hour, int minute) {
        TimePicker picker = done.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Opens the repeat screen, toggles the days, confirms, and hands its result back. */
    private void pickDays(Activity done, int... days) {
        click(done.findViewById(R.id.rl_repeat_box));
        // The request intent is read before follow so the repeat screen's result can be handed
        // back against it.
        Intent asked = shadowOf(done).peekNextStartedActivityForResult().intent;
        Activity repeat = follow(done);
        for (int day : days) {
            click(repeat.findViewById(day));
        }
        click(repeat.findViewById(R.id.tv_repeat_confirm));
        assertTrue(repeat.isFinishing());
        shadowOf(done).receiveResult(asked, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
    }

    private static void assertRow(View row, String time, String lamp, String days, String onoff) {
        assertEquals(time, text(row.findViewById(R.id.tv_time)));
        assertEquals(lamp, text(row.findViewById(R.id.tv_device_name)));
        assertEquals(days, text(row.findViewById(R.id.tv_repeat)));
        assertEquals(onoff, text(row.findViewById(R.id.tv_onoff)));
    }

    /**
     * The checkTimer extra opens the timer tab; its value here is timer, where ProfileTest uses 1.
     */
    private static Intent timerTab() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("checkTimer", "timer");
    }

    /**
     * Adds a lamp for me and returns the device_id from the api's answer; the first lamp added
     * shows as Lamp 1 and the second as Lamp 2.
     */
    private int lamp(String serial) throws Exception {
        return as(me, "addlamp", "serial_no", serial, "fw_version", LAMP_FW).getInt("device_id");
    }

}
