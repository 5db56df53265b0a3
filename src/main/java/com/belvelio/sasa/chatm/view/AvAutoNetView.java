/*
 * A LinearLayout that reuses the record layout and cycles its status image through four network
 * drawables, one per second, while refreshing. startRefresh posts NetRefreshTask after one second.
 * Each run sends the frame index frame % 4 to the handler, which sets the matching drawable, and
 * then reposts itself one second later. The loop keeps going until stopRefresh removes the pending
 * posts; nothing in this class starts or stops it on attach or detach.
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
import com.belvelio.sasa.common.util.LogUtils;

import java.util.Timer;

public class AvAutoNetView extends LinearLayout {
    protected PowerManager.WakeLock wakeLock;
    private Drawable[] drawables;
    private ImageView statusImage;
    private Timer timer;
    private Context context;

    public AvAutoNetView(Context context) {
        super(context);
        initViews(context);

    }

    public AvAutoNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public AvAutoNetView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.av_auto_view_record, this, true);
        statusImage = (ImageView) findViewById(R.id.record_status);
        // bg0 stays on screen until the first tick, which comes one second after startRefresh.
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.av_net_recon_bg0));
        drawables = new Drawable[]{
                getResources().getDrawable(R.drawable.av_net_recon_bg0),
                getResources().getDrawable(R.drawable.av_net_recon_bg1),
                getResources().getDrawable(R.drawable.av_net_recon_bg2),
                getResources().getDrawable(R.drawable.av_net_recon_bg3),
        };
        PowerManager pm = (PowerManager) this.context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AutoRecordView");
        // Field initializers run before the constructor body calls initViews, so the null assigned
        // at the field's declaration does not overwrite this task.
        refreshTask = new NetRefreshTask();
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
    NetRefreshTask refreshTask = null;
    int frame = 0;



    private class NetRefreshTask implements Runnable {
        @Override
        public void run() {
            try {
                Message msg = new Message();
                // frame keeps growing and the modulo maps it to 0..3, for example frame 5 gives
                // frame index 1; if frame overflows into negatives, handleMessage ignores the
                // negative index.
                msg.what = frame++ % 4;
                handler.sendMessage(msg);
                // The self-repost is what turns this one-shot runnable into a one-second loop.
                handler.postDelayed(refreshTask,1000);
                LogUtils.logWithTag("kecai",msg.what+"----");
            }catch (Exception e){
                LogUtils.logWithTag("kecai",e.toString());
            }
        }
    }

    public void startRefresh(){
        // Each call starts another chain of posts; stopRefresh's removeCallbacks clears every
        // queued post of this task at once.
        handler.postDelayed(refreshTask,1000);
    }

    public void stopRefresh(){
        if(handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
