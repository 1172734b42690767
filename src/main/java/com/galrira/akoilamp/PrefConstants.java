/*
 * Preference key strings that the helpers in BaseApplication use to store user identity,
 * temperature units and limits, alarm ranges and switches, device ownership and alarm sound
 * settings.
 */
package com.galrira.akoilamp;

public class PrefConstants {

    /*
    SharedPrefernece name
     */
    public static final String PK_ID = "pref_id";                   // user_id
    /**
     * Owner of the device. savePrefDeviceIdForSensorIsMine compares the owner with PK_ID to set
     * the flag below.
     */
    public static final String PK_OWNER_ID = "owner_id";            // 디바이스 주인 아이디

    public static final String PK_TOKEN = "pref_token";             // token

    public static final String PK_REGION_SELECTED = "PK_REGION_SELECTED";

    // 설정 - 와이파이 정보
    public static final String PK_WIFI_PW = "wifi_pw";

    // 설정 - 온도 타입 (섭씨, 화씨)
    public static final String PK_TEMP_UNIT = "temp_unit";

    /**
     * Limits are kept once per unit, so Celsius and Fahrenheit values are stored and read
     * separately.
     */
    public static final String PK_MAX_TEMP_C = "max_temp_c";
    public static final String PK_MIN_TEMP_C = "min_temp_c";

    public static final String PK_MAX_TEMP_F = "max_temp_f";
    public static final String PK_MIN_TEMP_F = "min_temp_f";

    // 상황관리 범위 (관리 포인트 설정)
    public static final String PK_HUMIDITY_RANGE_MAX= "humidity_range_max";
    public static final String PK_HUMIDITY_RANGE_MIN = "humidity_range_min";

    public static final String PK_GAS_RANGE_MAX = "gas_range_max";
    public static final String PK_GAS_RANGE_MIN= "gas_range_min";

    public static final String PK_TEMP_RANGE_MAX_C = "temp_range_max_c";
    public static final String PK_TEMP_RANGE_MIN_C = "temp_range_min_c";

    public static final String PK_TEMP_RANGE_MAX_F = "temp_range_max_f";
    public static final String PK_TEMP_RANGE_MIN_F = "temp_range_min_f";

    //상황관리 선택을 위해
    public static final String PK_HUMIDITY_SWITCH_ONOFF = "humidity_switch_onoff";
    public static final String PK_TEMP_SWITCH_ONOFF = "temp_switch_onoff";
    public static final String PK_GAS_SWITCH_ONOFF = "gas_switch_onoff";

    public static final String PK_FCM_TOKEN = "pk_fcm_token";

    //기기 설정 필요 데이터
    public static final String PK_DEVICE_ID_FOR_SENSOR = "device_id_for_sensor";
    /**
     * A flag written by savePrefDeviceIdForSensorIsMine.
     */
    public static final String PK_DEVICE_ID_FOR_SENSOR_IS_MINE = "PK_DEVICE_ID_FOR_SENSOR_IS_MINE";

    /*
    SharedPreference name - mpm
    */
    public static final String MPM_SOUND_ALARM_STYLE = "mpm_sound_alarm_style";
    /**
     * Stores the ringtone URI as a string, which onCreate loads into mSoundRingtoneUri.
     */
    public static final String MPM_SOUND_RINGTONE_URI = "mpm_sound_ringtone_uri";
}
