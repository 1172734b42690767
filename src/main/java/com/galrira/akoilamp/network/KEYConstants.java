/*
 * Holds the JSON field names and fixed values used in requests and responses, plus the value
 * ranges for temperature, humidity and the "disindex" reading. Several constants share one key
 * string, so matching on the string treats them as the same field.
 */
package com.galrira.akoilamp.network;

public class KEYConstants {
    //request code
    public static final String KEY_COOLWHITE = "coolwhite";
    public static final String KEY_WARMWHITE = "warmwhite";
    public static final String KEY_RETURN = "return";

    public static final String KEY_HHMM = "hhmm";

    /**
     * Home network name and passphrase sent to the lamp in the add request.
     */
    public static final String KEY_SSID = "ssid";
    public static final String KEY_PSWD = "pswd";

    public static final String KEY_SHARING = "sharing";
    public static final String KEY_SHARE_ID = "share_id" ;
    public static final String KEY_DEVICE_NICK = "device_nick" ;
    public static final String KEY_SENDEV_ID = "sendev_id" ;               //삭제
    public static final String KEY_SHARING_SENT = "sent";       //보냄
    public static final String KEY_SHARING_RECV = "recv";       //받음

    public static final String KEY_REGION_ID = "region_id";
    public static final String KEY_USER_RECV = "user_recv" ;
    public static final String KEY_USER_NICK = "user_nick" ;


    public static final String KEY_ID = "id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PUSH_KEY = "push_key";
    public static final String KEY_PHONE_TYPE = "phone_type";

    public static final String KEY_DEVICE_ID = "device_id" ;
    public static final String KEY_OWNER_ID = "owner_id" ;
    public static final String KEY_VERIFY_CODE = "verify_code" ;
    public static final String KEY_RESULT = "result" ;
    public static final String KEY_TIMER_ID = "timer_id" ;
    /**
     * Names the command in a request; reqAddLampToDevice sends "addlamp" under it.
     */
    public static final String KEY_API = "api" ;


    //response code
    public static final String KEY_STATUS = "status";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CODE = "code";
    /**
     * Same key as KEY_FW_VERSION below, so either constant reads the same field.
     */
    public static final String KEY_FWVERSION = "fw_version";

    public static final String KEY_MODEL = "model";

    public static final String KEY_HUMIDITY = "humidity" ;
    public static final String KEY_TEMPERATURE = "temperature";
    /**
     * The constant named for gas maps to the "disindex" field, which VAL_MIN_GAS and VAL_MAX_GAS
     * bound.
     */
    public static final String KEY_GAS = "disindex";

    /**
     * Same string as KEY_SERIAL.
     */
    public static final String KEY_SERIAL_NO = "serial_no" ;
    public static final String KEY_FW_VERSION = "fw_version" ;

    /**
     * KEY_ALIVE uses this same "disable" key.
     */
    public static final String KEY_DISABLE = "disable";

    public static final String KEY_ALARM_HUMI_MAX = "alarmhumimax";
    public static final String KEY_ALARM_HUMI_MIN = "alarmhumimin";
    public static final String KEY_ALARM_TEMP_MAX = "alarmtempmax";
    public static final String KEY_ALARM_TEMP_MIN = "alarmtempmin";
    public static final String KEY_ALARM_DIS_INDEX_MIN = "alarmdisimin";
    public static final String KEY_ALARM_DIS_INDEX_MAX = "alarmdisimax";
    public static final String KEY_ALARM_DISABLE_TEMP = "disabletemp";
    public static final String KEY_ALARM_DISABLE_HUMI = "disablehumi";
    public static final String KEY_ALARM_DISABLE_DISI = "disabledisi";



    public static final String KEY_USERFULL = "userfull" ;      //방사용자 한계
    public static final String KEY_USER = "user" ;              //방 사용자이름
    public static final String KEY_ONLINE = "online";
    /**
     * Integer values used with KEY_ALIVE, which is the same "disable" key as KEY_DISABLE.
     */
    public static final int KEY_ALIVE_ON = 1;
    public static final int KEY_ALIVE_OFF = 0;
    public static final String KEY_ALIVE = "disable";
    public static final String KEY_SERIAL = "serial_no" ;


    public static final String KEY_NOTICE = "notice";

    /**
     * String counterparts with reversed numbers: KEY_DISABLE_ON is "0" while KEY_ALIVE_ON is 1, so
     * the two pairs cannot stand in for one another.
     */
    public static final String KEY_DISABLE_ON = "0";
    public static final String KEY_DISABLE_OFF = "1";

    public static final String KEY_ONOFF = "onoff";
    public static final String KEY_ON = "on";
    public static final String KEY_OFF = "off";
    public static final String KEY_READING = "reading";
    public static final String KEY_WEEKLY = "weekly";
    public static final String KEY_SLEEPING = "sleeping";
    public static final String KEY_SCENE = "scene";
    /**
     * This constant's key is "healing".
     */
    public static final String KEY_PARTY = "healing";

    /**
     * Unit selectors: 0 for Celsius and 1 for Fahrenheit.
     */
    public static final int VAL_TEMP_TYPE_C = 0;
    public static final int VAL_TEMP_TYPE_F = 1;

    public static final int VAL_MAX_TEMP_C = 50;
    public static final int VAL_MIN_TEMP_C = 10;

    /**
     * The Fahrenheit maximum of 122 equals the Celsius maximum of 50.
     */
    public static final int  VAL_MAX_TEMP_F = 122 ;
    /**
     * 10 °C is 10 × 9/5 + 32 = 50 °F, so both minimums describe the same limit.
     */
    public static final int  VAL_MIN_TEMP_F = 50 ;

    public static final int  VAL_MAX_HUMIDITY = 100 ;
    public static final int  VAL_MIN_HUMIDITY = 0 ;

    public static final int  VAL_MAX_GAS = 100 ;
    public static final int  VAL_MIN_GAS = 0 ;

    public static final String KEY_NATIONAL = "national";

}
