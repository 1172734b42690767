/*
 * Checks whether the device's location service is on and, when asked, shows a reusable dialog
 * whose Setting button opens the system location settings. The helper keeps one dialog in
 * locationActiveDialog. It is built lazily, and either button clears it so the next call builds it
 * afresh.
 */
package com.galrira.akoilamp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.galrira.akoilamp.R;

public class LocationSettingHelper {
    /**
     * Request code passed to startActivityForResult; the hosting Activity's onActivityResult sees
     * it when the settings screen returns.
     */
    private static final int ACTIVE_LOCATION_INTENT_OPTION = 999;
    AlertDialog locationActiveDialog;
    Context mContext;

    /**
     * The context must be an Activity if the dialog's Setting button will be pressed, since
     * setEnableLocationService casts it.
     */
    public LocationSettingHelper(Context mContext) {
        this.mContext = mContext;
    }

    // 위치 서비스 활성상태 여부 확인
    public boolean isLocationServiceEnabled() {
        // From API 28 the LocationManager answers directly; older releases read the secure
        // LOCATION_MODE setting and treat a missing value as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            return manager.isLocationEnabled();
        }
        int mode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Runs from the Setting button handler, outside the try in showLocationActiveDialog, so a
     * failed cast or launch is not caught there.
     */
    private void setEnableLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ((Activity) mContext).startActivityForResult(intent, ACTIVE_LOCATION_INTENT_OPTION);
    }

    // 위치 서비스 비활성화 상태일 경우 설정하라는 화면으로 넘어가는 다이얼로그 표시
    public void showLocationActiveDialog() {
        try {
            // An existing dialog is only shown again if hidden; setCancelable(false) stops
            // back-press from dismissing it, so the buttons are the usual way out.
            if (locationActiveDialog == null) {
                String title = mContext.getString(R.string.msg_location_service);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.msg_location_service_enable)).setCancelable(false).setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setEnableLocationService();
                        dialog.dismiss();
                        locationActiveDialog = null;
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        locationActiveDialog = null;
                    }
                });
                locationActiveDialog = builder.create();
                if (title != null) {
                    locationActiveDialog.setTitle(title);
                }
                locationActiveDialog.show();
            } else if (!locationActiveDialog.isShowing()) {
                locationActiveDialog.show();
            }
        } catch (Exception ignore) {
        }
    }
}
