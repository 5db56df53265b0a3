package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The row of segment bars at the top of the story viewer, one per expiring moment. A segment is
 * either timed (startAutoProgress, then tick every 100 ms) or follows playback (updateProgress
 * with the position and length in ms).
 */
public class ExpiredPostProgressBarLayout extends LinearLayout {

    private static final int TICK_MS = 100;

    public ExpiredPostProgressBarLayout(Context context) {
        this(context, null);
    }

    public ExpiredPostProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Rebuilds the row with count empty segments. */
    public void setSegmentCount(int count) {
        removeAllViews();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1);
            bar.setProgress(0);
            bar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.leftMargin = i == 0 ? 0 : gap;
            addView(bar, lp);
        }
    }

    private ProgressBar bar(int position) {
        return position >= 0 && position < getChildCount() ? (ProgressBar) getChildAt(position) : null;
    }

    /** Starts a timed segment of durationMs at position. */
    public void startAutoProgress(int position, long durationMs) {
        ProgressBar bar = bar(position);
        if (bar != null) {
            bar.setMax((int) durationMs);
            bar.setProgress(0);
        }
    }

    /** Advances a timed segment by one 100 ms tick. */
    public void tick(int position) {
        ProgressBar bar = bar(position);
        if (bar != null) {
            bar.setProgress(Math.min(bar.getMax(), bar.getProgress() + TICK_MS));
        }
    }

    public boolean isComplete(int position) {
        ProgressBar bar = bar(position);
        return bar == null || bar.getProgress() >= bar.getMax();
    }

    /** Shows playback at current of duration (both in ms) for the segment at position. */
    public void updateProgress(int position, int current, int duration) {
        ProgressBar bar = bar(position);
        if (bar != null && duration > 0) {
            bar.setMax(duration);
            bar.setProgress(Math.min(current, duration));
        }
    }

    /** Empties the segment at position and every later one (going back). */
    public void resetProgress(int position) {
        for (int i = Math.max(0, position); i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(0);
        }
    }

    /** Fills the segment at position and every earlier one (skipping ahead). */
    public void fillProgress(int position) {
        for (int i = 0; i <= position && i < getChildCount(); i++) {
            ProgressBar bar = (ProgressBar) getChildAt(i);
            bar.setProgress(bar.getMax());
        }
    }
}
