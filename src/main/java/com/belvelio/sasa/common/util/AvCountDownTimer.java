/*
 * Extends Android's CountDownTimer to carry a total time and a start time, and hands both to a
 * TimeListener when the countdown ends. onTick marks the timer running and logs. onFinish notifies
 * the listener and clears the running flag, but only when totalTime is nonzero. The listener must
 * be set before the countdown ends, or no callback is made.
 */
package com.belvelio.sasa.common.util;

import android.os.CountDownTimer;

/**
 * 秒表
 *
 */
public class AvCountDownTimer extends CountDownTimer {
    public long totalTime;
    public boolean running = false;
    public TimeListener listener;
    public long startTime;

    public AvCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * The countdown length is millisInFuture. totalTime and startTime are only stored so they can
     * be passed back through the listener.
     */
    public AvCountDownTimer(long millisInFuture, long countDownInterval, long totalTime, long startTime) {
        this(millisInFuture, countDownInterval);
        this.totalTime = totalTime;
        this.startTime = startTime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        running = true;
        LogUtils.logFormattedWithTag("AvCountDownTimer",  totalTime+"========计时中=========");
    }

    @Override
    public void onFinish() {
        // With totalTime 0, the finish produces no callback and the running flag is left as onTick
        // set it.
        if (totalTime != 0) {
            if (listener != null) {
                LogUtils.logFormattedWithTag("AvCountDownTimer", totalTime+"========计算时间呢========结束=========");
                listener.onTimerFinished(startTime, totalTime);
            }
            running = false;
        }
    }

    public void setTimeListener(TimeListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public interface TimeListener {
        void onTimerFinished(long startTime , long totalTime);
    }
}
