package com.quatania.timerv2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 *
 * Example of showing a 30 second countdown in a text field:
 *
 * new MoreAccurateTimer(30000, 1000) {
 *
 *     public void onTick(long millisUntilFinished) {
 *         mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 *     }
 *
 *     public void onFinish() {
 *         mTextField.setText("done!");
 *     }
 *  }.start();
 *
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
public abstract class MoreAccurateTimer {

    /** Message id used for countdown ticks. */
    private static final int MSG = 1;

    /** The millis in future. */
    private long mMillisInFuture;

    /** The count down interval. */
    private final long mCountdownInterval;

    /** The next time. */
    private long mNextTime;

    /** The stop time in future. */
    private long mStopTimeInFuture;

    /**
     * Sets a new duration and starts the countdown from the beginning.
     * @param millis The number of millis in the future from this call
     *   until the countdown is done and {@link #onFinish()} is called.
     *
     */
    public synchronized void restartTimer(long millis){
        mMillisInFuture = millis;
        start();
    }

    /**
     * Cancel the countdown and return the remaining time. The next tick is kept
     * as an offset so that {@link #resume(long)} can continue from it.
     */
    public final long cancel() {
        // Turns mNextTime into an offset from now so resume() can add a new uptime back. For
        // example, a tick due at 5000 cancelled at uptime 4200 leaves 800, and a resume at 9000
        // schedules it at 9800. A second cancel finds no tick queued and keeps that offset.
        if (mHandler != null && mHandler.hasMessages(MSG)) {
            mHandler.removeMessages(MSG);
            mNextTime -= SystemClock.uptimeMillis();
        }
        // Remaining millis; zero or negative when cancelled at or after the stop time.
        return mStopTimeInFuture - SystemClock.uptimeMillis();
    }

    public final synchronized MoreAccurateTimer resume(long millisInFuture) {
        mMillisInFuture = millisInFuture;
        // A non-positive duration finishes at once and schedules nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        final long currentTime = SystemClock.uptimeMillis();
        mStopTimeInFuture = mMillisInFuture + currentTime;

        // Expects mNextTime to hold the offset left by cancel(), and converts it back to an
        // absolute uptime.
        mNextTime += currentTime;
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), mNextTime);
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);


    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public MoreAccurateTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Start the countdown.
     */
    public synchronized final MoreAccurateTimer start() {
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mNextTime = SystemClock.uptimeMillis();
        mStopTimeInFuture = mNextTime + mMillisInFuture;
        mNextTime += mCountdownInterval;

        // A tick still queued from a countdown that is running now is dropped, so only one chain
        // of ticks runs.
        mHandler.removeMessages(MSG);
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), mNextTime);

        return this;
    }


    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper;
     * construct on a looper thread, and callbacks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Same lock as start(), resume() and restartTimer(), so a tick never reads fields they
            // are changing.
            synchronized (MoreAccurateTimer.this) {
                final long millisLeft = mStopTimeInFuture - SystemClock.uptimeMillis();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long currentTime = SystemClock.uptimeMillis();
                    // Skips whole intervals missed while onTick ran instead of firing them
                    // back-to-back. The loop always advances at least once. For example, interval
                    // 1000, next 2000 and now 3500 give 4000.
                    do {
                        mNextTime += mCountdownInterval;
                    } while (currentTime > mNextTime);

                    // The final message is clamped to the stop time so onFinish is not up to an
                    // interval late.
                    if (mNextTime < mStopTimeInFuture) {
                        sendMessageAtTime(obtainMessage(MSG), mNextTime);
                    } else {
                        sendMessageAtTime(obtainMessage(MSG), mStopTimeInFuture);
                    }
                }

            }
        }
    };

    public void setHandlerToNull(){
        if(mHandler != null) {
            // Drops pending ticks. cancel() tolerates the null handler afterwards, but start() and
            // resume() use mHandler unchecked.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
