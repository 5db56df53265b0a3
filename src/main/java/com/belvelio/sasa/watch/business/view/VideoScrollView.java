/*
 * Links the height of a video container to this view's vertical scroll. On each scroll change the
 * container takes its first measured height minus the offset, kept between half and the full
 * height. Nothing happens until bindVideoView is called, and each call makes the full height be
 * measured again.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.belvelio.sasa.watch.view.WatchVideoPlayer;

/**
 * A scroll view under the video: scrolling the content up narrows the video area (down to half
 * of its first height), scrolling back enlarges it again.
 */
public class VideoScrollView extends NestedScrollView {

    public enum ChangeType {
        Narrow, Enlarge
    }

    private FrameLayout videoRoot;
    private WatchVideoPlayer videoPlayer;
    /**
     * A value of 0 means the full height is not known yet; it is captured on the first scroll
     * after the container has been laid out.
     */
    private int expandedHeight;

    public VideoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindVideoView(FrameLayout videoRoot, WatchVideoPlayer videoPlayer) {
        this.videoRoot = videoRoot;
        this.videoPlayer = videoPlayer;
        this.expandedHeight = 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing happens before binding or when the vertical offset has not changed.
        if (videoRoot == null || t == oldt) {
            return;
        }
        if (expandedHeight == 0) {
            expandedHeight = videoRoot.getHeight();
            if (expandedHeight == 0) {
                return;
            }
        }
        resize(t > oldt ? ChangeType.Narrow : ChangeType.Enlarge, t);
    }

    private void resize(ChangeType changeType, int scrollY) {
        int collapsedHeight = expandedHeight / 2;
        // With a full height of 600, a scroll of 120 gives 480, and a scroll of 400 is held at
        // 300.
        int height = Math.max(collapsedHeight, Math.min(expandedHeight, expandedHeight - scrollY));
        // Back at the top, the container always returns to its full height.
        if (changeType == ChangeType.Enlarge && scrollY == 0) {
            height = expandedHeight;
        }
        // Layout is requested only when the height really changes, because this runs on every
        // scroll step.
        if (videoRoot.getLayoutParams().height != height) {
            videoRoot.getLayoutParams().height = height;
            videoRoot.requestLayout();
            if (videoPlayer != null) {
                videoPlayer.requestLayout();
            }
        }
    }
}
