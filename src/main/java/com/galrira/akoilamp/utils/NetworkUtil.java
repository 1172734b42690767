/*
 * Reports the active network type and details of the current Wi-Fi connection, and switches mobile
 * data through a telephony interface reached by reflection. getConnectivityStatus maps the active
 * network onto the three TYPE_ codes, and getConnectivityStatusString turns those codes into text.
 * The other methods each query their system service afresh and keep no state.
 */
package com.galrira.akoilamp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class NetworkUtil {

    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;


    /**
     * A null active network, or one that is neither Wi-Fi nor mobile such as Ethernet, yields
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        int conn = NetworkUtil.getConnectivityStatus(context);
        String status = null;
        if (conn == NetworkUtil.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkUtil.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }

        return status;
    }

    /**
     * The band is read from the reported frequency: a null SSID gives false, a frequency of 5 GHz
     * or more gives false, and any other, or an unknown one, gives true.
     */
    public static boolean is2GHZWifiChannel(Context context, WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // wifiInfo is dereferenced here before the try, so only exceptions from getSSID or
        // getFrequency reach the fallback that returns true.
        Log.e("is2GHZWifiChannel", "wifiInfo frequency: " + wifiInfo.getBSSID() + " " +wifiInfo.getNetworkId());

        String wifiSSID = "";
        try {
            wifiSSID = wifiInfo.getSSID();
            // Example: a channel at 2437 MHz gives true and one at 5180 MHz gives false.
            return wifiSSID != null && wifiInfo.getFrequency() < 5000;
        } catch (Exception e) {
            Log.e("is2GHZWifiChannel", " exception " + e.toString());
            return true;
        }
    }

    /**
     * Returns the BSSID of the current connection.
     */
    public String getWifiBSSID(Context context) {
        // Wifi 상태 매니저
        WifiManager wifiManager;

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // Wifi 상태 매니저

        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 연결된 WIFI에 대한 정보 추출
        MyLog.log("NetworkUtil", "wifi ssid: " + wifiInfo.getSSID());
        // getBSSID may return null when no access point is associated, and the value is passed
        // through unchanged.
        String bssid = wifiInfo.getBSSID(); // bssid 추출
        return bssid;
    }

    public String getWifiSSID(Context context) {
        // Wifi 상태 매니저
        WifiManager wifiManager;

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // Wifi 상태 매니저

        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 연결된 WIFI에 대한 정보 추출
        MyLog.log("NetworkUtil", "wifi ssid: " + wifiInfo.getSSID());
        // The SSID comes straight from WifiInfo, so it may arrive wrapped in double quotes;
        // nothing strips them here.
        String ssid = wifiInfo.getSSID(); // ssid 추출
        return ssid;
    }

    //  Control mobile data connection
    public static void setMobileDataEnabled(Context context, boolean enabled) throws Exception {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Class.forName on the runtime class name yields that same class, and getDeclaredMethod
        // searches only methods declared on it, not inherited ones.
        final Class<?> c = Class.forName(tm.getClass().getName());
        final Method m = c.getDeclaredMethod("getITelephony");
        // setAccessible lets a non-public getITelephony be invoked; any lookup, access or remote
        // failure propagates to the caller through throws Exception.
        m.setAccessible(true);
        final ITelephony telephonyService = (ITelephony) m.invoke(tm);
        if (enabled) {
            telephonyService.enableDataConnectivity();
        } else {
            telephonyService.disableDataConnectivity();
        }
    }

}
