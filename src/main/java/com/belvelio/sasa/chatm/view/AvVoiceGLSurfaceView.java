/*
 * A call tile for voice calls: it inflates av_voice_item_layout into itself, looks up its parts
 * and starts in the connecting state. setConnecting switches between an animated progress bar
 * while connecting and a visible timer and invite text once in the call; setConnectName fills and
 * shows the invite text.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chatm.R;

public class AvVoiceGLSurfaceView extends RelativeLayout {
    private AvAutoVoiceBgView voiceBgView;
    ImageView surfaceView;
    private TextView inviteText;
    private Chronometer timer;
    private AVPointProgressBar progressBar;
    private AvAutoNetView netView;

    public AvVoiceGLSurfaceView(Context context) {
        super(context);
        initViews();
    }

    public AvVoiceGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AvVoiceGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.av_voice_item_layout, this);
        voiceBgView = findViewById(R.id.recordView_voice);
        surfaceView = findViewById(R.id.mAVSurfaceview_voice);
        inviteText = findViewById(R.id.tvInvite_voice);
        timer = findViewById(R.id.avTvTime_voice);
        progressBar = findViewById(R.id.pointPrgressBar_voice);
        netView = findViewById(R.id.mAvAutoNetView_voice);
        // Must follow the lookups above, since setConnecting touches timer, inviteText and
        // progressBar.
        setConnecting(true);
        // The int overload of ImageView.setAlpha takes 0 to 255, so 200 leaves the image partly
        // transparent.
        surfaceView.setAlpha(200);

    }

    /**
     * 状态
     * true: 连接中
     * false: 通话中（计时）
     */
    public void setConnecting(boolean connecting) {
        // Only visibility changes here; the Chronometer itself is not started or stopped.
        if (connecting) {
            timer.setVisibility(GONE);
            inviteText.setVisibility(GONE);
            progressBar.startAnimation();
        } else {
            timer.setVisibility(VISIBLE);
            inviteText.setVisibility(VISIBLE);
            progressBar.stopAnimation();
        }
    }

    public ImageView getSurfaceview() {
        return surfaceView;
    }

    public void setConnectName(String name) {
        inviteText.setText(name);
        // Shows the text even while connecting, next to the running progress animation.
        inviteText.setVisibility(VISIBLE);
    }


}
