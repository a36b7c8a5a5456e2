package com.galratro.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer whose ticks (run()) come on the main thread. It may be created and started on
 * any thread, also one without a Looper.
 */
public class TimerUtil {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning;
    private long mPeriod;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            TimerUtil.this.run();
            if (mRunning) {
                mHandler.postDelayed(this, mPeriod);
            }
        }
    };

    /**
     * First tick after delayMs, then one every periodMs until stop().
     */
    public void start(long delayMs, long periodMs) {
        stop();
        mPeriod = periodMs;
        mRunning = true;
        mHandler.postDelayed(mTick, delayMs);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * One tick; subclasses put their work here.
     */
    public void run() {
    }
}
