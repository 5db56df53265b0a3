/*
 * A LinearLayout that reuses the record layout and animates its status image through voice
 * drawables while it is attached to a window. On attach it removes any pending posts of
 * VoiceBgRefreshTask and posts the task at once. Each run sends frame % 4 to the handler, which
 * swaps the image, and then reposts itself a second later. On detach the pending posts are
 * removed, which ends the loop. Because the index stays in 0..3, only the first four drawables,
 * status1 to status4, are ever shown.
 */
package com.belvelio.sasa.chatm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.chatm.R;

import java.util.Timer;

public class AvAutoVoiceBgView extends LinearLayout {
    protected PowerManager.WakeLock wakeLock;
    private Drawable[] drawables;
    private ImageView statusImage;
    private Timer timer;
    private Context context;

    public AvAutoVoiceBgView(Context context) {
        super(context);
        initViews(context);

    }

    public AvAutoVoiceBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public AvAutoVoiceBgView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.av_auto_view_record, this, true);
        statusImage = (ImageView) findViewById(R.id.record_status);
        // bg0 shows only until the first tick, which is posted right away on attach.
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.av_net_recon_bg0));
        // The handler picks entries by index, and with frame % 4 only entries 0 to 3 can be
        // reached.
        drawables = new Drawable[]{
                getResources().getDrawable(R.drawable.av_record_status1),
                getResources().getDrawable(R.drawable.av_record_status2),
                getResources().getDrawable(R.drawable.av_record_status3),
                getResources().getDrawable(R.drawable.av_record_status4),
                getResources().getDrawable(R.drawable.av_record_status5),
                getResources().getDrawable(R.drawable.av_record_status6),
                getResources().getDrawable(R.drawable.av_record_status7)
        };
        PowerManager pm = (PowerManager) this.context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AutoRecordView");
        // Field initializers run before initViews, so the null at the declaration of refreshTask
        // does not replace this task.
        refreshTask = new VoiceBgRefreshTask();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 0 && msg.what < drawables.length)
                statusImage.setImageDrawable(drawables[msg.what]);
        }
    };

    Thread thread = null;
    VoiceBgRefreshTask refreshTask = null;
    int frame = 0;


    private class VoiceBgRefreshTask implements Runnable {
        @Override
        public void run() {
            try {
                Message msg = new Message();
                // frame is not reset on detach, so after re-attaching the animation carries on
                // from where it stopped.
                msg.what = frame++ % 4;
                handler.sendMessage(msg);
                // The repost keeps the loop alive; onDetachedFromWindow's removeCallbacks is what
                // breaks it.
                handler.postDelayed(refreshTask, 1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first means attaching again never runs two chains side by side.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending posts are removed before the superclass detaches, so no queued frame runs for a
        // detached view.
        handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }


}
