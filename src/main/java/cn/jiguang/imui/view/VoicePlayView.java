package cn.jiguang.imui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Voice bubble body: play/pause icon, a seek bar over the clip and the clip length. Positions
 * are in milliseconds; dragging the bar reports the new position to the progress listener.
 */
public class VoicePlayView extends LinearLayout {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final ImageView stateIv;
    private final SeekBar seekBar;
    private final TextView timeTv;
    private ProgressListener progressListener;
    private boolean userDragging;
    private String dragMessageId;

    public VoicePlayView(Context context) {
        this(context, null);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        stateIv = new ImageView(context);
        stateIv.setImageResource(android.R.drawable.ic_media_play);
        addView(stateIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeTv = new TextView(context);
        addView(timeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userDragging = false;
                if (progressListener != null) {
                    progressListener.onProgress(bar.getProgress());
                }
            }
        });
    }

    /** Clip length in seconds, shown as m:ss; also the bar's range until playback reports it. */
    public void setMaxTime(int seconds) {
        timeTv.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        seekBar.setMax(Math.max(1, seconds * 1000));
    }

    /** Exact clip length in milliseconds, from the player. */
    public void setMaxDuration(int millis) {
        seekBar.setMax(Math.max(1, millis));
    }

    /** The message whose clip this view shows while the user drags. */
    public void setUserDragCallback(String messageId) {
        this.dragMessageId = messageId;
        userDragging = false;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** true shows the pause icon (playing), false the play icon. */
    public void setType(boolean playing) {
        stateIv.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setProgress(int millis) {
        if (!userDragging) {
            seekBar.setProgress(millis);
        }
    }

    public boolean isUserDragging() {
        return userDragging;
    }
}
