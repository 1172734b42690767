/*
 * Holds process-wide state and static helpers shared by all screens: a list of live activities,
 * alarm sound settings, sensor alarm flags and a sensor state listener, all kept in static fields.
 * onCreate runs once when the process starts, measures the screen width, and loads the alarm sound
 * settings from preferences and the current ring volume. The static methods wrap preference reads
 * with fixed defaults, convert temperatures and dp units, check input text and build dialogs.
 * Several of them cast their Context to Activity, so they need an Activity context. Static values
 * set by one screen stay visible to every other screen until the process ends.
 */
package com.galrira.akoilamp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galrira.akoilamp.network.KEYConstants;
import com.galrira.akoilamp.utils.DialogButtonClickListener;
import com.galrira.akoilamp.utils.MyLog;
import com.galrira.akoilamp.utils.OnSingleClickListener;
import com.galrira.akoilamp.utils.Pref;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BaseApplication extends Application {

    public static final boolean IS_DEBUG = false;

    /**
     * Filled and emptied by BaseActivity in onCreate and onDestroy; finishAllActivity finishes
     * every entry and then clears it.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();   // 어플 종료 시 액티비티 종료를 위해
    /**
     * Read once in onCreate, in physical pixels.
     */
    public static int mDeviceWidth;

    // mpm
    public static int mSoundAlarmStyle;
    public static String mSoundRingtoneUri;
    public static AudioManager mSoundAudioManager;
    /**
     * Ring stream volume as a percentage from 0 to 100, worked out in onCreate.
     */
    public static int mSoundRingtoneVol;

    public static int msgId;

    /**
     * A single static slot, so setting it replaces any earlier listener.
     */
    public static OnSensorStateListener onSensorStateListener;

    public static boolean isTempAlarm = false;
    public static boolean isHumidAlarm = false;
    public static boolean isDISAlarm = false;
    public static String alarmMsg = null;

    /**
     * Kept apart from activities, so an entry here is also in activities if it extends
     * BaseActivity. Entries stay until removeDeviceSharingActivityList is called, even after
     * finishDeviceSharingActivityList.
     */
    private static ArrayList<BaseActivity> mDeviceSharingActivityList = new ArrayList<>();

    public static void addDeviceSharingActivityList(BaseActivity baseActivity) {
        try {
            mDeviceSharingActivityList.add(baseActivity);
        } catch (Exception e) {
        }
    }

    public static void removeDeviceSharingActivityList(BaseActivity baseActivity) {
        try {
            mDeviceSharingActivityList.remove(baseActivity);
        } catch (Exception e) {
        }
    }

    public static void finishDeviceSharingActivityList() {
        try {
            for (int i = 0; i < mDeviceSharingActivityList.size(); i++) {
                mDeviceSharingActivityList.get(i).finish();
            }
        } catch (Exception e) {
        }
    }

    /*
    이미지 사이즈 조정
     */
    public static Drawable resizeDrawable(Context context, int drawable) {

        // 비트맵의 용량이 크기 때문에 4배로 다운샘플링
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder keeps one pixel in four along each side, so each side comes out at about a
        // quarter of its decoded size.
        options.inSampleSize = 4;

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), drawable, options);
        // Scales to the bitmap's own width and height, so the size set by the sampling above is
        // kept.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(), true);

        Drawable d = new BitmapDrawable(context.getResources(), bitmapResized);

        return d;
    }

    /*
    이미지에 뒤로가기 기능 설정 (액티비티 생성될때마다 해줘야함)
     */
    public static void backBtnEvent(final Context context, ImageView imageView) {
        // Tapping the image finishes the activity passed as context, so the context must be an
        // Activity.
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /*
    status bar color 변경
     */
    public static void changeStatusBarColor(Context context, int resId) {
        Window window = ((Activity) context).getWindow();
        // The window flags are changed on every API level; only the colour call below needs API 21
        // or later, where setStatusBarColor exists. resId must name a colour resource.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, resId));
        }
    }

    /*
    이메일 형식 체크
     */
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty text returns false before the pattern is used.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /*
    전화번호 형식체크 (숫자만)
     */
    public static boolean isValidCellPhoneNumber(String cellphoneNumber) {
        Log.i("cell", cellphoneNumber);
        // The star also allows an empty string, so "" counts as valid.
        String regex = "^[0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(cellphoneNumber);
        return m.matches();
    }

    /*
    회원가입 시, 전화번호 14 -> 014로 변환(korea)
     */
    public static String changePhoneNumFormat(String country, EditText editText) {
        String phoneNum = editText.getText().toString().trim();

        // Only the exact country string "Korea" is rewritten; other countries get the trimmed text
        // unchanged. Example: "00112" loses its first 0 and becomes "0112", and "14" becomes
        // "014".
        if (country.equals("Korea")) {
            if (isValidCellPhoneNumber(phoneNum)) {

                if (phoneNum.startsWith("001")) {   // 001
                    phoneNum = phoneNum.substring(1);   // 0 제거

                } else if (phoneNum.startsWith("1")) {    // 14
                    phoneNum = "0" + phoneNum;
                }
            }
        }
        return phoneNum;
    }

    /*
    패스워드 형식체크
     */
    public static boolean isValidPassword(String password) {
        // Needs at least one digit and one lowercase letter and no whitespace, with 6 to 20 characters in all.
        String regex = "^(?=.*[0-9])(?=.*[a-z])(?=\\S+$).{6,20}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);

        // The pattern is anchored with ^ and $, so find() must match the whole string here, the
        // same as matches().
        return m.find();
    }

    /*
    알림 다이얼로그
     */
    public static void showDialog(Context context, String title, String msg, String positive, String negative, DialogButtonClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a negative label the dialog has two buttons, which report true and false to the
        // listener. Without one it has only the positive button. Each button calls the listener
        // first and then dismisses the dialog.
        if (negative != null) {
            // setCancelable(false) means the back key and taps outside the dialog do not close it,
            // so only a button closes it.
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.callback(dialog, true); //인터페이스 콜백 함수 호출
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.callback(dialog, false); //인터페이스 콜백 함수 호출
                            }
                            dialog.dismiss(); //대화상자 닫기
                        }
                    });
        } else {
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.callback(dialog, true); //인터페이스 콜백 함수 호출
                            }
                            dialog.dismiss();
                        }
                    });
        }

        AlertDialog alert = builder.create();
        if (title != null) alert.setTitle(title);

        // The context must be an Activity. A finishing activity gets no dialog, and its listener
        // is never called.
        final Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            alert.show();
        }
    }

    /*
    SharedPreference id
     */
    public static int getPrefId(Pref prefUtil) {
        // Returns -1 when no user id has been saved.
        return prefUtil.getValue(PrefConstants.PK_ID, -1);
    }

    /*
    SharedPreference token
     */
    public static String getPrefToken(Pref prefUtil) {
        // Returns the fixed default string when no token has been saved.
        return prefUtil.getValue(PrefConstants.PK_TOKEN, "temp_wrong_token");
    }

    /*
    온도 단위 정보 가져오기
     */
    public static int getPrefTempType(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_UNIT, KEYConstants.VAL_TEMP_TYPE_C);
    }

    /*
    온도 섭씨 최대치 가져오기
     */
    public static int getPrefMaxTempC(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_MAX_TEMP_C, KEYConstants.VAL_MAX_TEMP_C);
    }


    /*
    온도 섭씨 최소치 가져오기
     */
    public static int getPrefMinTempC(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_MIN_TEMP_C, KEYConstants.VAL_MIN_TEMP_C);
    }

    /*
    온도 화씨 최대치 가져오기
     */
    public static int getPrefMaxTempF(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_MAX_TEMP_F, KEYConstants.VAL_MAX_TEMP_F);
    }


    /*
    온도 화씨 최소치 가져오기
     */
    public static int getPrefMinTempF(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_MIN_TEMP_F, KEYConstants.VAL_MIN_TEMP_F);
    }


    /*
    온도 화씨 -> 섭씨 변환
     */
    public static int changeFToC(int f) {

        // Example: 100 °F gives 68 / 1.8 = 37.78, which rounds to 38.
        return (int) Math.round((double) (f - 32) / 1.8);
    }

    /*
    온도 섭씨 -> 화씨 변환
     */
    public static int changeCToF(int c) {

        // Example: 37 °C gives 66.6 + 32 = 98.6, which rounds to 99. floatChangeCToF returns 98.6
        // unrounded.
        return (int) Math.round((double) c * 1.8 + 32);
    }

    /*
    Density pixel 에 따른 픽셀값 구하는 함수
     */
    public static int getPxFromDp(Context context, int dp) {

        // The cast drops the fraction. Example: 10 dp at density 2.625 gives 26.25, which becomes
        // 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    //상황설정 설정값 가져오기
    public static int getPrefHumidityRangeMin(Pref prefUtil) {
        // Humidity and gas ranges default to 0 to 100 when nothing has been stored.
        return prefUtil.getValue(PrefConstants.PK_HUMIDITY_RANGE_MIN, 0);
    }

    public static int getPrefHumidityRangeMax(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_HUMIDITY_RANGE_MAX, 100);
    }

    public static int getPrefGasRangeMin(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_GAS_RANGE_MIN, 0);
    }

    public static int getPrefGasRangeMax(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_GAS_RANGE_MAX, 100);
    }

    /**
     * The Celsius and Fahrenheit ranges use separate keys, with defaults of 10 to 50 °C and 50 to
     * 86 °F. Writing one pair does not change the other.
     */
    public static int getPrefTempRangeMinC(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_RANGE_MIN_C, 10);
    }

    public static int getPrefTempRangeMaxC(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_RANGE_MAX_C, 50);
    }

    public static int getPrefTempRangeMinF(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_RANGE_MIN_F, 50);
    }

    public static int getPrefTempRangeMaxF(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_RANGE_MAX_F,86);
    }
    /**
     * All three switches default to on.
     */
    public static boolean getPrefHumiditySwitchOnOff(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_HUMIDITY_SWITCH_ONOFF, true);
    }

    public static boolean getPrefTempSwitchOnOff(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_TEMP_SWITCH_ONOFF, true);
    }

    public static boolean getPrefGasSwitchOnOff(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_GAS_SWITCH_ONOFF, true);
    }

    public static int getPrefDeviceIdForSensor(Pref prefUtil) {
        return prefUtil.getValue(PrefConstants.PK_DEVICE_ID_FOR_SENSOR, 0);
    }

    /**
     * False until savePrefDeviceIdForSensorIsMine has run once.
     */
    public static boolean isMineDeviceForSensor(Context context) {
        Pref pref = new Pref(context);
        return pref.getValue(PrefConstants.PK_DEVICE_ID_FOR_SENSOR_IS_MINE, false);
    }

    /**
     * Stores true only when ownerId equals the saved user id. With no saved id, myId is -1, so the
     * flag is true only if ownerId is also -1.
     */
    public static void savePrefDeviceIdForSensorIsMine(Context context, int ownerId) {
        Pref pref = new Pref(context);
        int myId = BaseApplication.getPrefId(pref);

        MyLog.log("BaseApplication", "disableSeekBars myId: " + myId + " ownerId: " + ownerId);

        if (myId == ownerId) {
            pref.put(PrefConstants.PK_DEVICE_ID_FOR_SENSOR_IS_MINE, true);
        } else {
            pref.put(PrefConstants.PK_DEVICE_ID_FOR_SENSOR_IS_MINE, false);
        }
    }

    //센서 상태 변경 Listener
    public interface OnSensorStateListener {
        void onSensorStateChanged(JSONObject jsonObject);
    }

    /*
    섭씨 -> 화씨
     */
    public static float floatChangeCToF(float c) {
        // Unlike changeCToF, this keeps the fraction and does no rounding.
        return c * 1.8F + 32.0F;
    }

    /*
    앱 최초 실행 시
     */

    @Override
    public void onCreate() {
        super.onCreate();

        // 디바이스 실제 너비 구하기
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The application context is used here because no Activity exists yet at process start.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        mDeviceWidth = displayMetrics.widthPixels;

        // MPM 경보음 데이터 초기화
        Pref pref = new Pref(this);
        mSoundAlarmStyle = pref.getValue(PrefConstants.MPM_SOUND_ALARM_STYLE, 0);
        // With no stored choice, falls back to the system default ringtone URI as a string.
        mSoundRingtoneUri = pref.getValue(PrefConstants.MPM_SOUND_RINGTONE_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
        mSoundAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int curVolume = mSoundAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        int maxVolume = mSoundAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Float division before scaling. Example: volume 5 of 7 gives 0.714 × 100 = 71.4, which
        // the int cast truncates to 71.
        mSoundRingtoneVol = (int)(((float)curVolume / (float)maxVolume) * 100);
    }


    /*
    권한
     */
    public static void getPermission(Context context){
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }

        };

        // Asks only for fine location. TedPermission shows the denial text if the user refuses,
        // and the listener takes no action on either outcome.
        TedPermission.with(context)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .check();

    }
}
