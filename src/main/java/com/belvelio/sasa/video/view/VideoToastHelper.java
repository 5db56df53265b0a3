/*
 * Shows one centered custom toast whose text can be replaced while it is up, and keeps it visible
 * for a caller-chosen time by showing it again and again. show sets the text and, only when idle,
 * starts a ToastTimer for the requested duration and calls displayToast. displayToast shows the
 * toast and posts itself through the handler after displayDuration, so the toast is re-shown until
 * hide runs. When the timer finishes, onFinish calls hide, which cancels the toast, the timer and
 * the pending re-show, and marks the helper idle. isIdle is the one flag that both gates a new
 * timer and stops the re-show loop.
 */
package com.belvelio.sasa.video.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelio.sasa.video.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Description: 提示toast(视频房间类toast，单例，每次只显示最新信息)
 */
public class VideoToastHelper {
    /**
     * There is one instance per process, created with the application context of the first call.
     * Contexts passed later are ignored.
     */
    private static VideoToastHelper instance;

    public static VideoToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoToastHelper(context.getApplicationContext());
        }
        return instance;
    }

    private Toast toast;
    private ToastTimer countDownTimer;
    private TextView contentView;
    private View rootView;
    private Handler handler;
    private boolean isIdle = true;
    /**
     * Interval between timer callbacks in ms; onTick does nothing, so only the total duration
     * given to show matters.
     */
    private long tickInterval = 1000;
    /**
     * Delay in ms between successive toast.show calls while the helper is busy.
     */
    private long displayDuration = 3000;
    private final Runnable redisplayRunnable = new Runnable() {
        @Override
        public void run() {
            displayToast();
        }
    };

    public VideoToastHelper(Context context) {
        this(context, new Handler());
    }

    /**
     * The handler runs the re-show loop, so it must be bound to a Looper thread; the one-argument
     * constructor uses the calling thread's Looper.
     */
    public VideoToastHelper(Context context, Handler handler) {
        this.handler = handler;
        View contentView = LayoutInflater.from(context).inflate(R.layout.video_toast_layout, null, false);

        this.contentView = contentView.findViewById(R.id.tv_toast_content);
        this.rootView = contentView.findViewById(R.id.video_main_view);

        // Fixes the text view at 200 x 86 dp, converted to pixels for the current screen density.
        this.contentView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(200.0F), DensityUtil.dp2px(86.0F)));

        if (toast == null)
            toast = new Toast(context);

        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast's own long duration is not what ends the display; the ToastTimer decides when
        // it is cancelled.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(contentView);
    }

    /**
     * If a toast is already showing, only the text changes. No new timer is created, so the
     * running timer still decides when it hides.
     */
    public void show(String tipContent, int duration) {
        contentView.setText(tipContent);
        if (isIdle) {
            // Example: show("x", 5000) starts a 5000 ms timer; the toast appears at 0 ms, is shown
            // again at 3000 ms, and is cancelled at 5000 ms when onFinish calls hide.
            countDownTimer = new ToastTimer(duration, tickInterval);
            countDownTimer.start();
            isIdle = false;
            displayToast();
        }
    }

    public void hide() {
        if (toast != null)
            toast.cancel();
        if (countDownTimer != null)
            countDownTimer.cancel();
        handler.removeCallbacks(redisplayRunnable);
        // After this, the pending re-show is removed, which ends the re-show loop.
        isIdle = true;
    }

    private void displayToast() {
        // Once hide has set the flag, this returns without showing or posting, so the loop does
        // not resume.
        if (isIdle)
            return;
        toast.show();
        handler.postDelayed(redisplayRunnable, displayDuration);
    }

    /**
     * Inner, not static, so onFinish can call the enclosing helper's hide.
     */
    class ToastTimer extends CountDownTimer {
        public ToastTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // 时间结束，隐藏toast
            hide();
        }
    }
}
