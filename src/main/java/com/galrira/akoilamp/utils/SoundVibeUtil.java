/*
 * Plays the alarm ringtone and/or vibration chosen in preferences, repeating in 5-second rounds
 * while an alarm flag on BaseApplication is set. The vibrator, ringtone, timer and singleton are
 * static, so all instances and killRingtoneVibrator share one playback. playRingtoneVibrator
 * starts a round and the timer. When the timer finishes, it either starts another round with
 * isRepeat true or stops everything through killRingtoneVibrator.
 */
package com.galrira.akoilamp.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;

import com.galrira.akoilamp.BaseApplication;

public class SoundVibeUtil {
    private static Vibrator mVibrator;// 백그라운드 진동

    private static Ringtone mRingtone;

    private static RingtoneVibratorTimer mRingtoneVibratorTimer;
    private static SoundVibeUtil soundVibeUtil;

    public static SoundVibeUtil getSoundVibeUtil(Context context) {
        if (soundVibeUtil == null) {
            soundVibeUtil = new SoundVibeUtil(context);
        }
        return soundVibeUtil;
    }

    Context context;
    Pref mPref;
    public SoundVibeUtil(Context context) {
        this.context = context;
        mPref = Pref.getMyPreferenceManager(context);

        if (mRingtoneVibratorTimer == null) {
            // Built once, by the first instance; as an inner class it calls back into that
            // instance's playRingtoneVibrator, while later instances only replace mVibrator. With
            // equal duration and interval, onFinish is the only event used.
            mRingtoneVibratorTimer = new RingtoneVibratorTimer(5 * 1000, 5 * 1000);
        }
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);// 벨 + 진동
    }

    // 알람시작
    public void playRingtoneVibrator(int time, boolean isRepeat) {
        MyLog.log("SoundVibeUtil", "playRingtoneVibrator start");

        mPref = Pref.getMyPreferenceManager(context);
        String ringtoneUri = mPref.getValue("mpm_sound_ringtone_uri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());

        MyLog.log("SoundVibeUtil", "ringtoneUri " + ringtoneUri);
        // Style values: 0 plays only the ringtone, 1 only vibrates, and any other value does both.
        BaseApplication.mSoundAlarmStyle = mPref.getValue("mpm_sound_alarm_style", 0); // 기본 알람설정 0 알람 음이 나오도록 함

        if (!isRepeat) {
            // 진동만 수행하는 설정(1)이 아니면 벨소리 재생
            if (BaseApplication.mSoundAlarmStyle != 1) {

                try {
                    // A ringtone already playing is left alone, so calls do not stack sounds; here
                    // the timer starts only alongside a new ringtone, so style 1 without isRepeat
                    // vibrates once with no follow-up round.
                    if (mRingtone == null || !mRingtone.isPlaying()) {
                        mRingtoneVibratorTimer.start();

                        mRingtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                        mRingtone.play();
                        MyLog.log("SoundVibeUtil", "벨소리 시작");
                    }
                } catch (Exception e) {
                }
            }

            // 소리만 수행하는 설정(0)이 아니면 진동
            if (BaseApplication.mSoundAlarmStyle != 0) {
                try {
                    // time is the vibration length in milliseconds; onFinish passes 5000, matching
                    // the 5-second round.
                    mVibrator.vibrate(time);
                } catch (Exception e) {
                }
            }
        } else {
            // The countdown restarts, so the alarm flags are checked again in 5 seconds.
            mRingtoneVibratorTimer.start();
            if (BaseApplication.mSoundAlarmStyle != 1) {
                try {
                    if (mRingtone == null || !mRingtone.isPlaying()) {
                        mRingtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                        mRingtone.play();
                        MyLog.log("SoundVibeUtil", "벨소리 시작 75");
                    }
                } catch (Exception e) {
                }
            }
            if (BaseApplication.mSoundAlarmStyle != 0) {
                try {
                    mVibrator.vibrate(time);
                } catch (Exception e) {
                }
            }
        }
    }

    // 알람종료
    public static void killRingtoneVibrator() {

        // Relies on the timer built by a constructor; calling this before any SoundVibeUtil exists
        // throws NullPointerException.
        mRingtoneVibratorTimer.cancel();

        MyLog.log("SoundVibeUtil", "알람 종료");
        if (mRingtone != null) {
            try {
                mRingtone.stop();
            } catch (Exception e) {
            }
        }
        // Cleared so the next round fetches a fresh Ringtone instead of checking a stopped one.
        mRingtone = null;
        if (mVibrator != null) {
            try {
                mVibrator.cancel();
            } catch (Exception e) {
            }
        }

    }

    public class RingtoneVibratorTimer extends CountDownTimer {

        public RingtoneVibratorTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs 5 seconds after the last start; while any of the three flags is set it starts
            // another round, otherwise it stops sound, vibration and the timer.
            if (BaseApplication.isTempAlarm || BaseApplication.isDISAlarm || BaseApplication.isHumidAlarm) {
                playRingtoneVibrator(5000, true);

            } else {
                SoundVibeUtil.killRingtoneVibrator();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
