/*
 * Drops clicks that arrive within 600 ms of the previous click on the same listener and forwards
 * the rest to onSingleClick.
 */
package com.galrira.akoilamp.utils;

import android.os.SystemClock;
import android.view.View;

// 싱글 클릭 방지 클래스
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Updated even for ignored clicks, so after the first, taps every 500 ms keep being
        // dropped.
        mLastClickTime = currentClickTime;

        // if click is fast ,then ignore
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        onSingleClick(v);
    }

}
