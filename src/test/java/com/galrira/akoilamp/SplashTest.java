/*
 * Checks where the splash screen leads. It starts nothing at once and finishes after one second of
 * main-looper time, opening MainLoginActivity when no id is stored and MainActivity when PK_ID is
 * set. The main screen is then built from that same intent with fine location denied, to check
 * that it asks for that permission and shows the devices fragment and title.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.activity.MainLoginActivity;
import com.galrira.akoilamp.activity.SplashActivity;
import com.galrira.akoilamp.fragment.DevicesFragment;
import com.galrira.akoilamp.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertTrue;

/**
 * The splash waits a second, then opens the entry screen or, with a stored id, the main
 * screen on its lamps tab, which asks for the location permission.
 */
public class SplashTest extends AppTestBase {

    /**
     * Nothing may be started before the delay; idleFor moves the main looper's clock forward by
     * 1000 ms, after which the splash must be finishing and its next screen started.
     */
    private Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void noStoredIdOpensEntryScreen() {
        Intent next = afterSplash();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedIdOpensMainScreenOnLampsTab() {
        // The id is stored before the splash is built, so it is already present when the splash
        // picks its next screen.
        new Pref(RuntimeEnvironment.getApplication()).put(PrefConstants.PK_ID, 7);
        Intent next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With fine location denied, the main screen built next must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_box) instanceof DevicesFragment);
        assertEquals(main.getString(R.string.title_device), ((TextView) main.findViewById(R.id.tv_top_navi_title)).getText().toString());
    }
}
