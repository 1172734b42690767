/*
 * Walks the add-lamp screen through Robolectric shadows for location, Wi-Fi connection info, scan
 * results, active network and network callbacks. phone() sets that system state before each
 * Confirm. The main test then plays the system's side by hand: it sends scan and connectivity
 * broadcasts, calls onAvailable on the registered callback and advances the main looper with
 * idleFor. It checks what the lamp received, what the server lists and which screens open. The
 * second test takes one screen through the refusal paths: mobile data, a 5 GHz network, Back
 * during progress, and the timeout.
 */
package com.galrira.akoilamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galrira.akoilamp.activity.DeviceAddDoingActivity;
import com.galrira.akoilamp.activity.DeviceAddDoneActivity;
import com.galrira.akoilamp.activity.MainActivity;
import com.galrira.akoilamp.network.DeviceNetwork;
import com.galrira.akoilamp.utils.Pref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/**
 * Adding a lamp, with Robolectric's shadows playing the phone's Wi-Fi and the lamp's
 * access point.
 */
public class AddLampTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * One WifiInfo reused throughout, so later setSSID and setFrequency calls change what
     * WifiManager reports without reinstalling it.
     */
    private final WifiInfo wifi = ShadowWifiInfo.newInstance();

    /** Location on; the phone on the given SSID (2.4 GHz), active network Wi-Fi or mobile. */
    private void phone(String ssid, int type) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(wifi).setSSID(ssid);
        // 2437 MHz is a 2.4 GHz channel; the 5 GHz path later overrides it with 5180.
        shadowOf(wifi).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // type picks whether the active network reports as Wi-Fi or mobile, which decides whether
        // Confirm proceeds.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ConnectivityManager.NetworkCallback onlyCallback() {
        // Fails unless the screen has exactly one network request registered at that moment.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    /** Next, the password popup with the home SSID, a password, Confirm. */
    private static <T extends Activity> T confirm(T doing) {
        // The popup's title starts with the SSID from the shared WifiInfo.
        click(doing.findViewById(R.id.tv_btn_next));
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_wifi_pw_view).getVisibility());
        assertTrue(text(doing, R.id.tv_wifi_name).startsWith("Wi-Fi: HomeNet"));
        type(doing, R.id.et_wifi_pw, "homepass");
        click(doing.findViewById(R.id.tv_btn_wifi_pw_confirm));
        return doing;
    }

    @Test
    public void addsLampThroughItsAccessPointAndShowsItInTheList() throws Exception {
        JSONObject owner = account("owner@example.com", "pw1");
        storeLogin(owner);
        int ownerId = owner.getInt("id");
        phone("HomeNet", ConnectivityManager.TYPE_WIFI);

        // On 2.4 GHz Wi-Fi, Confirm goes straight to the progress view.
        DeviceAddDoingActivity doing = confirm(launch(DeviceAddDoingActivity.class));
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_progress_view).getVisibility());
        // The network request names the lamp's access point and its passphrase.
        ConnectivityManager.NetworkCallback lampCallback = onlyCallback();
        // Reaches Robolectric's internal static map from callback to registration by reflection,
        // to get the NetworkRequest the screen passed with the callback.
        Object registration = ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowConnectivityManager.class,
                "networkCallbacks")).get(lampCallback);
        WifiNetworkSpecifier spec = (WifiNetworkSpecifier) ((NetworkRequest)
                ReflectionHelpers.getField(registration, "request")).getNetworkSpecifier();
        WifiConfiguration apConfig = ReflectionHelpers.getField(spec, "wifiConfiguration");
        // WifiConfiguration keeps the SSID and passphrase in double quotes, hence the quoted
        // expectations.
        assertEquals("\"AKOI_Lamp\"", apConfig.SSID);
        assertEquals("\"" + DeviceNetwork.WIFI_PASSWORD + "\"", apConfig.preSharedKey);

        // The scan finds the lamp; the system joins its access point.
        ScanResult lampAp = new ScanResult();
        lampAp.SSID = "AKOI_Lamp";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(lampAp));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        shadowOf(wifi).setSSID("AKOI_Lamp");
        // The network id is arbitrary; it only has to be a Network the callback can receive.
        lampCallback.onAvailable(ShadowNetwork.newInstance(101));

        // The lamp gets the home network, then the phone rejoins home Wi-Fi.
        waitUntil(() -> {
            idleFor(100);
            return !shadowOf(cm).getNetworkCallbacks().contains(lampCallback)
                    && !shadowOf(cm).getNetworkCallbacks().isEmpty();
        });
        // The lamp side recorded the home SSID and password the screen sent it.
        assertEquals("HomeNet", lamp.ssid());
        assertEquals("homepass", lamp.password());
        shadowOf(wifi).setSSID("HomeNet");
        // onlyCallback also proves the lamp request was not left registered next to the home one.
        onlyCallback().onAvailable(ShadowNetwork.newInstance(100));
        // The new connection is announced twice, a second apart; the second one's delayed run
        // comes after the server's reply.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(1000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(2000);
        Pref pref = new Pref(app);
        // Waits for the screen to store the new lamp's device id after the server's reply.
        waitUntil(() -> pref.getValue("device_id_for_sensor", 0) != 0);
        idleFor(1000);
        // The owner had no lamps before, so the first listed device is the one just added.
        JSONObject listed = api("conlist", "id", ownerId, "token", owner.getString("token"))
                .getJSONArray("devices").getJSONObject(0);
        assertEquals(listed.getInt("device_id"), pref.getValue("device_id_for_sensor", 0));

        // The lamp's "online" push opens the done screen with its name.
        deliverPushes(ownerId);
        // The push closes the progress screen and starts the done screen.
        assertTrue(doing.isFinishing());
        Activity done = follow(doing);
        assertTrue(done instanceof DeviceAddDoneActivity);
        String name = listed.getString("device_nick");
        // The name field is prefilled with the nickname the server gave the lamp.
        assertEquals(name, text(done, R.id.et_device_name));

        click(done.findViewById(R.id.tv_btn_finished));
        Activity main = follow(done);
        assertTrue(main instanceof MainActivity);
        // Waits because the main screen fills its list after loading it, so the row may not exist
        // on the first check.
        waitUntil(() -> main.findViewById(R.id.tv_device_name) != null
                && name.equals(text(main, R.id.tv_device_name)));
    }

    @Test
    public void notOnWifiFiveGigahertzBackDuringProgressAndTimeout() {
        // Mobile data only: Confirm shows the connect-now popup; its button opens Wi-Fi settings.
        phone("HomeNet", ConnectivityManager.TYPE_MOBILE);
        DeviceAddDoingActivity doing = confirm(launch(DeviceAddDoingActivity.class));
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_wifi_connect_view).getVisibility());
        assertEquals(View.GONE, doing.findViewById(R.id.rl_progress_view).getVisibility());
        click(doing.findViewById(R.id.tv_btn_connect_now));
        // The connect-now button opens the system Wi-Fi settings rather than joining a network
        // itself.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(doing).getNextStartedActivity().getAction());

        // A 5 GHz network: the channel warning instead of the progress.
        doing.onBackPressed();
        phone("HomeNet", ConnectivityManager.TYPE_WIFI);
        // Set after phone(), which resets the frequency to 2437.
        shadowOf(wifi).setFrequency(5180);
        confirm(doing);
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_wifi_channel_view).getVisibility());
        assertEquals(View.GONE, doing.findViewById(R.id.rl_progress_view).getVisibility());

        // Back during progress asks first: Cancel goes on, Stop ends the attempt and the screen.
        doing.onBackPressed();
        phone("HomeNet", ConnectivityManager.TYPE_WIFI);
        confirm(doing);
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_progress_view).getVisibility());
        doing.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancel keeps the attempt running and the screen open.
        assertEquals(View.VISIBLE, doing.findViewById(R.id.rl_progress_view).getVisibility());
        assertFalse(doing.isFinishing());
        doing.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, doing.findViewById(R.id.rl_progress_view).getVisibility());
        // Stop hides the progress and finishes the screen.
        assertTrue(doing.isFinishing());
        destroy(true);
        // After the screen is destroyed no network request remains registered.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // The saved password is prefilled. No push before the progress ends (1000 ticks of 100 ms):
        // the failure dialog closes the screen. The test moves the progress to its end, not 100 s.
        DeviceAddDoingActivity waiting = launch(DeviceAddDoingActivity.class);
        click(waiting.findViewById(R.id.tv_btn_next));
        // The password typed in the earlier attempt is prefilled.
        assertEquals("homepass", text(waiting, R.id.et_wifi_pw));
        click(waiting.findViewById(R.id.tv_btn_wifi_pw_confirm));
        waitUntil(() -> {
            // Sets the screen's private progress field to the end on each pass, so its next tick
            // finds the attempt over.
            ReflectionHelpers.setField(waiting, "progress", 1000f);
            return latestDialog().isShowing();
        });
        // The failure dialog shows the fail_device_add message.
        assertEquals(waiting.getString(R.string.fail_device_add),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Acknowledging the failure closes the screen.
        assertTrue(waiting.isFinishing());
    }

    /**
     * Cast to the support AlertDialog the screen uses, so its message view can be looked up.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

}
