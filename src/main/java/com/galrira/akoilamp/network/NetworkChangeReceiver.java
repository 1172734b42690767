/*
 * Rebroadcasts every intent it receives as the app event "network_changed". Then, for supplicant
 * state changes that reach COMPLETED, it checks whether the current SSID equals the lamp's Wi-Fi
 * name.
 */
package com.galrira.akoilamp.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galrira.akoilamp.utils.MyLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String EVENT_NETWORK_CHAGED = "network_changed";
    @Override
    public void onReceive(final Context context, final Intent intent) {

        MyLog.log("NetworkChangeReceiver", " network_changed");
        // Sent before the action is examined, so listeners hear of every intent this receiver is
        // registered for.
        context.sendBroadcast(new Intent(EVENT_NETWORK_CHAGED));

        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            // COMPLETED means the supplicant has finished associating and authenticating with an
            // access point.
            if (SupplicantState.isValidState(state) && state == SupplicantState.COMPLETED) {
                checkConnectedToDesiredWifi(context);


                MyLog.log("NetworkChangeReceiver", "");
            }
        }
    }

    /**
     * True only when WifiManager's current SSID string equals DeviceNetwork.WIFI_NAME; false when
     * there is no connection info.
     */
    private boolean checkConnectedToDesiredWifi(Context context) {
        boolean isConnectedToHikvisionAc = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            // Compared exactly as getSSID returns it.
            String ssid = wifiInfo.getSSID();
            MyLog.log("NetworkChangeReceiver", "ssid: " + ssid);

            if (DeviceNetwork.WIFI_NAME.equals(ssid)) {
                isConnectedToHikvisionAc = true;
            }
        }
        return isConnectedToHikvisionAc;
    }


}
