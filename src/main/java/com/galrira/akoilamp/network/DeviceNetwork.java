/*
 * Joins the phone to the lamp's own Wi-Fi access point, then sends the lamp a home network name
 * and password as a JSON request. A caller gets fine location permission through permission(),
 * joins the lamp with one of the two connect overloads, which answer through OnDeviceWifiConnect,
 * and then calls reqAddLampToDevice, whose reply reaches a ConnectListener. Each connect overload
 * branches on API level: at 28 and below it drives WifiManager with WifiConfiguration objects,
 * while above 28 the first overload only reports success and the second asks ConnectivityManager
 * for a matching network. The wifiManager field is shared state that only the connect overloads
 * assign. Two static helpers stand apart: one classifies the active network and one tests
 * reachability with ping.
 */
package com.galrira.akoilamp.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.galrira.akoilamp.utils.MyLog;

import java.util.List;

import org.json.JSONObject;

public class DeviceNetwork {

    private static final String TAG = "DeviceNetwork";

    // 위험권한 허가
    private static final int REQUEST_CODE_LOCATION = 1001;

    /**
     * SSID the lamp broadcasts; NetworkChangeReceiver compares the current SSID against it.
     */
    public static final String WIFI_NAME = "AKOI_Lamp";
    /**
     * Passphrase the first connect overload writes into the lamp's Wi-Fi configuration; the second
     * overload takes its passphrase as an argument instead.
     */
    public static final String WIFI_PASSWORD = "akoi0025";
    /**
     * Base URL of the lamp's HTTP server while the phone is on its access point;
     * reqAddLampToDevice appends "/add".
     */
    private static final String IP = "http://192.168.4.1";
    /**
     * Null until a connect overload assigns it, so reqAddLampToDevice, which reads it before its
     * try block, must run after a connect call or it throws NullPointerException.
     */
    WifiManager wifiManager;

    /**
     * permission() casts this to AppCompatActivity, so it must be an activity there; WifiManager
     * is fetched from its application context.
     */
    Context mContext;

    public DeviceNetwork(Context context) {
        this.mContext = context;
    }


    /**
     * Gets true when a connect overload has had the lamp network accepted or made available, and
     * false when adding or enabling it fails.
     */
    public interface OnDeviceWifiConnect{
        void onConnected(boolean isSuccess);


    }

    /**
     * Gets the lamp's JSON reply to the add request, or null, so implementers must handle null.
     */
    public interface ConnectListener{
        void onConnectListener(JSONObject jsonObject);
    }

    /**
     * Requests ACCESS_FINE_LOCATION under request code 1001 only when it is not yet granted. The
     * answer arrives later in the activity's onRequestPermissionsResult, so this returns before
     * the user decides. The connect paths at API 28 and below check this permission and stop
     * without it.
     */
    public void permission(){
        // 디바이스가 위치위험권한 부여를 했는지 확인
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            // 위치권한이 없다면
            // 이 권한이 왜 필요한지, 공식적 설명문구를 보여줄 필요가 있는지 유무
            if(ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity)mContext, Manifest.permission.ACCESS_FINE_LOCATION)){
                // 현재 위험권한은 왜 필요한지 설명을 보여주어야 하는 상태
                // 사용자는 한번이라도 권한 요청을 거부한 상태
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
            // 위치권한 부여가 최초 실행 상태
            else{
                // Same request as the rationale branch; whether the user refused before does not
                // change what is sent.
                ActivityCompat.requestPermissions((AppCompatActivity)mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        }
    }



    /**
     * Sends the home network ssid and password to the lamp as {"api":"addlamp","ssid":…,"pswd":…}
     * through SendGetAsyncTask at the "/add" path, and forwards the reply to connectListener. The
     * phone must already be on the lamp's network, so this follows a successful connect; if
     * building the JSON throws, the listener is never called.
     */
    public void reqAddLampToDevice(String ssid, String password, ConnectListener connectListener){
        MyLog.log(TAG, "reqAddLampToDevice excute wifiInfo ssid:" + wifiManager.getConnectionInfo().getSSID());

        JSONObject json = new JSONObject();
        try {
            json.put(KEYConstants.KEY_API, "addlamp");
            json.put(KEYConstants.KEY_SSID, ssid);
            json.put(KEYConstants.KEY_PSWD, password);


            // The completion flag is not consulted; only the response decides what the listener
            // receives.
            SendGetAsyncTask sendGetAsyncTask = new SendGetAsyncTask(mContext,  IP + "/add", json, new CustomCallback() {
                @Override
                public void completionHandler(boolean finished, JSONObject response) {
                    if(response != null) {
                        MyLog.log(TAG, "reqAddLampToDevice data: "+ response.toString());
                    }
                    else{
                        MyLog.log(TAG, "reqAddLampToDevice data: null");
                    }
                    // Called with null as well as with a reply, so the listener alone decides
                    // whether the lamp accepted the credentials.
                    connectListener.onConnectListener(response);
                }
            });
            sendGetAsyncTask.execute();
        }
        catch (Exception e) {

        }
    }

    /**
     * Joins the lamp network named ssid using the lamp passphrase. Above API 28 it changes nothing
     * and reports true at once. At API 26 to 28 it needs fine location and a saved configuration
     * with a matching SSID; below 26 it adds a fresh configuration on every call. The listener
     * gets no call when permission is missing, when no saved configuration matches, or when an
     * exception is caught.
     */
    public void connect(String ssid, OnDeviceWifiConnect onDeviceWifiConnect, ConnectivityManager.NetworkCallback  callback){
        try {
            wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (android.os.Build.VERSION.SDK_INT > 28) {
                MyLog.log(TAG, "DeviceNetwork connect:  SSID " + ssid + " WIFI_PASSWORD: " + WIFI_PASSWORD);
                onDeviceWifiConnect.onConnected(true);
            }
            else {

                int networkId;
                // Remembers the currently joined network so it can be disabled before switching to
                // the lamp.
                networkId = wifiManager.getConnectionInfo().getNetworkId();
                MyLog.log(TAG, "DeviceNetwork connect::  preWifiId " + networkId);

                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                MyLog.log(TAG, "connect:  checkSelfPermission pass");
                // API 26 to 28 reuses a saved configuration rather than adding one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                        MyLog.log(TAG, "DeviceNetwork connect::  wifiConfiguration.SSID : " + wifiConfiguration.SSID);

                        // Saved configurations keep SSIDs in double quotes, so an ssid of Lamp is
                        // compared as "\"Lamp\"".
                        if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                            String password = WIFI_PASSWORD;

                            // The quotes mark the key as an ASCII passphrase rather than a hex
                            // key.
                            String preSharedKey = "\"".concat(password).concat("\"");
                            wifiConfiguration.preSharedKey = preSharedKey;
                            wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
                            wifiConfiguration.priority = 40;
                            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wifiConfiguration.allowedProtocols.set((WifiConfiguration.Protocol.RSN));
                            wifiConfiguration.allowedKeyManagement.set((WifiConfiguration.KeyMgmt.WPA_PSK));
                            wifiConfiguration.allowedPairwiseCiphers.set((WifiConfiguration.PairwiseCipher.CCMP));
                            wifiConfiguration.allowedPairwiseCiphers.set((WifiConfiguration.PairwiseCipher.TKIP));
                            wifiConfiguration.allowedGroupCiphers.set((WifiConfiguration.GroupCipher.CCMP));
                            wifiConfiguration.allowedGroupCiphers.set((WifiConfiguration.GroupCipher.TKIP));
                            MyLog.log(TAG, "connect: will enable " + wifiConfiguration.SSID);

                            // The current network is dropped and disabled first so the phone
                            // leaves it before the lamp network is enabled.
                            wifiManager.disconnect();
                            wifiManager.disableNetwork(networkId);

                            int lampNetworkId = wifiConfiguration.networkId;
                            MyLog.log(TAG, "connect DeviceNetwork networkId: " + lampNetworkId);
                            if (lampNetworkId != -1) {
                                // Passing true disables every other saved network; a true result
                                // means the request was accepted, not that association has
                                // finished.
                                boolean isConnected = wifiManager.enableNetwork(lampNetworkId, true);
                                wifiManager.setWifiEnabled(true);
                                MyLog.log(TAG, "connect DeviceNetwork isConnected " + isConnected + " ");
                                if (onDeviceWifiConnect != null && isConnected) {
                                    MyLog.log(TAG, "connect DeviceNetwork isConnected  wificonfig.SSID" + wifiConfiguration.SSID);
                                    onDeviceWifiConnect.onConnected(true);

                                } else {
                                    onDeviceWifiConnect.onConnected(false);
                                    Toast.makeText(mContext, "디바이스와 와이파이 연결 실패", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                onDeviceWifiConnect.onConnected(false);
                            }
                            // Stops after the first matching configuration; when none matches, the
                            // loop ends and the listener is not called.
                            return;
                        }
                    }
                } else {
                    String password = WIFI_PASSWORD;
                    // Below API 26 a new configuration holding only the quoted SSID and quoted
                    // passphrase is added on every call.
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    wifiConfig.SSID = String.format("\"%s\"", ssid);
                    String preSharedKey = "\"".concat(password).concat("\"");
                    wifiConfig.preSharedKey = preSharedKey;
                    wifiManager.disconnect();
                    wifiManager.disableNetwork(networkId);

                    // addNetwork returns -1 when the configuration is refused, and that is
                    // reported as false below.
                    int lampNetworkId = wifiManager.addNetwork(wifiConfig);

                    MyLog.log(TAG, "DeviceNetwork connect: networkId: " + lampNetworkId);

                    if (lampNetworkId != -1) {
                        boolean isConnected = wifiManager.enableNetwork(lampNetworkId, true);
                        wifiManager.setWifiEnabled(true);
                        MyLog.log(TAG, "DeviceNetwork connect: isConnected " + isConnected + " ");
                        if (onDeviceWifiConnect != null && isConnected) {
                            MyLog.log(TAG, "DeviceNetwork connect: isConnected  wificonfig.SSID" + wifiConfig.SSID);
                            onDeviceWifiConnect.onConnected(true);

                        } else {
                            onDeviceWifiConnect.onConnected(false);
                            Toast.makeText(mContext, "디바이스와 와이파이 연결 실패", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        onDeviceWifiConnect.onConnected(false);
                    }
                }
            }
        }
        catch (Exception e){
           MyLog.log(TAG, "DeviceNetwork connect: Exception e: "+ e.toString());
        }
    }



    /**
     * Joins ssid with a passphrase supplied by the caller. Above API 28 it requests a Wi-Fi
     * network matching ssid and the WPA2 passphrase and reports true from onAvailable; no other
     * callback is overridden, so a request that fails produces no report. At 28 and below it
     * reuses or adds a WifiConfiguration and enables it.
     */
    public void connect(OnDeviceWifiConnect onDeviceWifiConnect,
                        String ssid,
                        String bssid,
                        String pw) {

        try {
            if(Build.VERSION.SDK_INT > 28) {
                WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setWpa2Passphrase(pw);
                NetworkSpecifier specifier = builder.build();
                NetworkRequest  request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .setNetworkSpecifier(specifier)
                        .build();
                ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager.NetworkCallback networkCallback =  new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        MyLog.log(TAG, "connect networkCallback "+ network.toString());
                        onDeviceWifiConnect.onConnected(true);
                    }
                };
                // The system asks the user to approve joining a network described by a
                // WifiNetworkSpecifier, so onAvailable may come only after that approval.
                cm.requestNetwork(request, networkCallback);
                return;
            }

            WifiConfiguration wifiConfig = new WifiConfiguration();
            // SSID and BSSID are stored exactly as passed, so any quotes WifiManager expects must
            // already be in the arguments.
            wifiConfig.SSID = String.format("%s", ssid);
            wifiConfig.BSSID = String.format("%s", bssid);

            // An empty pw leaves preSharedKey unset, which gives a configuration with no key.
            if(pw.length() > 0) {
                try {
                    wifiConfig.preSharedKey = String.format("\"%s\"", pw);
                    MyLog.log(TAG, "connect pw set");
                }catch (Exception e){

                }
            }

            wifiConfig.priority = 30;     // !! set the priority of the AP
            wifiConfig.status = WifiConfiguration.Status.DISABLED;

            MyLog.log(TAG, "connect ssid: " + String.format("%s", ssid));
            MyLog.log(TAG, "connect bssid: " + String.format("%s", bssid));

            wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Unlike the first overload, this one reports a missing permission as false.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onDeviceWifiConnect.onConnected(false);
                return;
            }

            boolean isFound = false;
            int networkId = -1;

            List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig2 : networkList) {
                Log.d(TAG, "wifiConfig.SSID:" + wifiConfig2.SSID);
                // A saved configuration is reused when its SSID string equals the bssid argument,
                // and the first match wins.
                if (wifiConfig2.SSID.equals(bssid)) {
                    networkId = wifiConfig2.networkId;
                    Log.i(TAG, "found network id:" + networkId);
                    isFound = true;
                    break;
                }
            }

            // Without a match the new configuration is added; a -1 from addNetwork is reported as
            // false below.
            if(isFound == false)
                networkId = wifiManager.addNetwork(wifiConfig);

            if(networkId != -1) {
                boolean isConnected = wifiManager.enableNetwork(networkId, true);
                MyLog.log(TAG, "isConnected " +isConnected);
                if(onDeviceWifiConnect != null && isConnected) {
                    onDeviceWifiConnect.onConnected(true);
                }
                else {
                    onDeviceWifiConnect.onConnected(false);
                }
            }
            else{
                onDeviceWifiConnect.onConnected(false);
            }

        }catch (Exception e){
            MyLog.log(TAG, "connect 2 Exception e: "+ e.toString());
        }
    }

    /**
     * Classifies the active network: -1 when none is connected or connecting, 1 for Wi-Fi, 0 for
     * mobile, and -1 for any other type.
     */
    public static int getNetworkStatus(Context context) {
        int status = -1;
        boolean isConnected;
        boolean isWifiConnected;
        boolean isMobileConnected;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ai = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        if(ai != null && ai.isConnectedOrConnecting()){
            isConnected = true;
        }
        else{
            isConnected = false;
        }

        if (!isConnected)
        {
            return status;
        }

        isWifiConnected = ai.getType() == ConnectivityManager.TYPE_WIFI;

        isMobileConnected = ai.getType() == ConnectivityManager.TYPE_MOBILE;

        if (isWifiConnected && isMobileConnected)
        {
            status = 2;
        }
        else
        {
            if (isWifiConnected)
            {
                status = 1;
            }
            else
            {
                if (isMobileConnected)
                {
                    status = 0;
                }
            }
        }
        return status;
    }

    /**
     * Pings the host named by the system property "akoilamp.ping", or a default public host, once,
     * and returns true only when ping exits with 0. waitFor blocks until ping ends, so this
     * belongs off the main thread. Any exception, such as a missing ping binary or an interrupt,
     * gives false.
     */
    public static boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 " + System.getProperty("akoilamp.ping", "www.google.com"));
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
