/*
 * Resizes a video card inside an AppBarLayout as the bar scrolls, and shifts chosen children
 * against the scroll. On attach, a listener is registered on a direct AppBarLayout parent. On each
 * offset change it pins Toolbar children, moves the child with id constraint_layout at half speed,
 * and sets the player's height between a 16:9 and a 4:3 height of the screen width. Per-child
 * OffsetHelper objects, kept in view tags, hold these offsets so onLayout can reapply them after
 * each layout pass. Window insets are stored when applied and used by both onLayout and the
 * listener. setHeaderView must be called before any resizing happens, because the size checks
 * return false while no player is set.
 */
package com.belvelio.sasa.watch.business.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.view.WatchVideoPlayer;
import com.google.android.material.appbar.AppBarLayout;

/**
 * 视频卡片，随 AppBarLayout 的偏移在收起与展开高度之间缩放
 */
public class CollapsingVideoLayout extends FrameLayout {
    private View headerView;
    private WatchVideoPlayer videoPlayer;

    /**
     * Height of the player at full size: screen width times 4/3, set in setHeaderView.
     */
    private int fullHeight;
    /**
     * Smallest height the card may shrink to: screen width times 9/16.
     */
    private int collapsedHeight = 0;
    private int expandedHeight;

    private float offsetFactor = 0.0f;

    private OffsetChangeListener offsetListener;
    /**
     * Last insets received; null until the first insets pass, which makes the listener treat the
     * top inset as 0.
     */
    private WindowInsetsCompat insets;

    /**
     * Visible height of this layout at the previous offset change, compared with the new value to
     * tell the scroll direction.
     */
    private int lastDistance;
    private boolean flagExpanded = false;


    public CollapsingVideoLayout(Context context) {
        this(context, null);
    }

    public CollapsingVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Routes every insets dispatch to applyWindowInsets, which stores the insets and consumes
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> onInsetsApplied(v, insets));
    }

    private WindowInsetsCompat onInsetsApplied(View v, WindowInsetsCompat insets) {
        return applyWindowInsets(insets);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollapsingVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        // The listener is registered only when the direct parent is an AppBarLayout, and the same
        // instance is reused on a later attach so that detach can remove it.
        if (parent instanceof AppBarLayout) {
            if (offsetListener == null) {
                offsetListener = new OffsetChangeListener();
            }
            ((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
        }
        // Asks for a fresh insets pass so that insets are known after each attach.
        ViewCompat.requestApplyInsets(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        final ViewParent parent = getParent();
        // Removes the same listener instance added in onAttachedToWindow, so a detached view stops
        // reacting to scrolling.
        if (offsetListener != null && parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(offsetListener);
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout puts children back at their layout positions, which drops earlier
        // offsets, so the loop below reapplies them.
        super.onLayout(changed, left, top, right, bottom);

        // Update any children's offsets if needed
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (insets != null && !ViewCompat.getFitsSystemWindows(child)) {
                // If the child does not fit system windows then we need to manually apply the
                // inset for the child
                final int insetTop = insets.getSystemWindowInsetTop();
                // Pushes down only children whose top is above the inset line, so a child already
                // below it is not moved twice.
                if (child.getTop() < insetTop) {
                    ViewCompat.offsetTopAndBottom(child, insetTop);
                }
            }

            // Records the new layout position as the base and reapplies the stored offsets from
            // it.
            getOffsetHelper(child).updateOffsets();
        }
    }

    private WindowInsetsCompat applyWindowInsets(WindowInsetsCompat insets) {
        // Compares by reference, so only a new insets object stores it and triggers a relayout.
        if (this.insets != insets) {
            this.insets = insets;

            requestLayout();
        }

        // Returns the insets with system window insets consumed, so children do not get them
        // again.
        return insets.consumeSystemWindowInsets();
    }

    /**
     * Creates a helper for a child the first time and caches it in the view tag under
     * view_offset_helper, so the same offsets survive later layout passes.
     */
    private static OffsetHelper getOffsetHelper(View view) {
        OffsetHelper offsetHelper = (OffsetHelper) view.getTag(R.id.view_offset_helper);
        if (offsetHelper == null) {
            offsetHelper = new OffsetHelper(view);
            view.setTag(R.id.view_offset_helper, offsetHelper);
        }
        return offsetHelper;
    }

    /**
     * 设置封面及卡片大小范围
     */
    public void setHeaderView(View headerView, WatchVideoPlayer videoPlayer) {
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(headerView.getContext());
        // Integer math. For example, a width of 1080 gives a collapsed height of 607 and a full
        // height of 1440.
        int collapsedHeight = width * 9 / 16;
        this.headerView = headerView;
        this.videoPlayer = videoPlayer;
        this.fullHeight = width * 4 / 3;
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = fullHeight;

        // Bad bounds are only logged; the values stay set and are still used.
        if (expandedHeight <= 0 || collapsedHeight < 0 || collapsedHeight >= expandedHeight) {
            LogUtils.logMessage("setHeaderView error");
        }
    }


    /**
     * False while no player is set, which keeps measureHeaderView2 from running before
     * setHeaderView.
     */
    private boolean canCollapse() {
        if (videoPlayer == null) {
            return false;
        }
        return videoPlayer.getHeight() > collapsedHeight;
    }

    private boolean canExpand() {
        if (videoPlayer == null) {
            return false;
        }
        return videoPlayer.getHeight() < expandedHeight;
    }

    enum ChangeType {
        Narrow, Enlarge
    }

    /**
     * Takes the headerView height plus the offset as the target and clamps it between
     * collapsedHeight and expandedHeight. With the numbers above, a header of 1440 and an offset
     * of -200 give 1240, while an offset of -1000 gives 440, which is clamped to 607. The
     * changeType argument is not read here.
     */
    private void measureHeaderView2(float offset, VideoScrollView.ChangeType changeType) {

        int originalH;
        int headerViewH;

        originalH = headerView.getHeight() + (int) offset;
        // 限制在收起与展开高度之间
        if (originalH < collapsedHeight) {
            headerViewH = collapsedHeight;
        } else if (originalH > expandedHeight) {
            headerViewH = expandedHeight;
        } else if (originalH < 0) {
            headerViewH = 0;
        } else {
            headerViewH = originalH;
        }

        if (videoPlayer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
            // Scales fullHeight by the target's share of expandedHeight. Since setHeaderView makes
            // both heights equal, the player height works out to the clamped target itself, for
            // example 1240.
            params.height = (int) (fullHeight * (headerViewH * 1.0 / (expandedHeight * 1.0)));

            if (params.height > fullHeight)
                params.height = fullHeight;

            videoPlayer.setLayoutParams(params);
            LogUtils.logWithTag("CollapsingVideoLayout", "measureHeaderView() originalH=" + originalH +
                    " headerViewHeight=" + headerViewH + " params.height=" + params.height);
        }
    }


    /**
     * Keeps a wanted top and left offset for one view, measured from the position it had at its
     * last layout rather than added up over calls.
     */
    static class OffsetHelper {
        private final View view;

        private int topOffset;
        private int leftOffset;

        private int topStart;
        private int leftStart;

        public OffsetHelper(View view) {
            this.view = view;
        }

        /**
         * Must run after each layout, because layout resets the view's position.
         */
        public void updateOffsets() {
            topStart = view.getTop();
            leftStart = view.getLeft();

            applyOffsets();
        }

        private void applyOffsets() {
            // Subtracts the distance the view has already moved from its start, so the result is
            // absolute. For example, topStart 100, a current top of 130 and topOffset 50 move the
            // view by 20, to 150.
            ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - topStart));
            ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - leftStart));

            // Manually invalidate the view and parent to make sure we get drawn pre-M
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                toggleTranslationY(view);
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    toggleTranslationY((View) parent);
                }
            }
        }

        /**
         * Setting the translation one pixel away and back leaves no net change but invalidates the
         * view, which forces a redraw.
         */
        private static void toggleTranslationY(View view) {
            final float translationY = ViewCompat.getTranslationY(view);
            ViewCompat.setTranslationY(view, translationY + 1);
            ViewCompat.setTranslationY(view, translationY);
        }

        /**
         * Returns true only when the offset changed, in which case it is applied at once.
         */
        public boolean setTopOffset(int offset) {
            if (this.topOffset != offset) {
                this.topOffset = offset;
                applyOffsets();
                return true;
            }
            return false;
        }
    }

    class OffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Falls back to 0 while no insets have been received.
            final int insetTop = insets != null ? insets.getSystemWindowInsetTop() : 0;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // AppBarLayout reports its offset as 0 or negative, so f is the number of pixels
            // scrolled up.
            float f = -verticalOffset;
            float delta = f;
            // Float division, so a scroll range of 0 gives infinity or NaN rather than an
            // exception; the value is only logged.
            float offsetFactor1 = f / totalScrollRange;
            getHeight();
            getMinimumHeight();

            Log.d("CollapsingVideoLayout", "onOffsetChanged(), offsetFactor = " + offsetFactor1
                    + "  verticalOffset=" + verticalOffset);

            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                final OffsetHelper offsetHelper = getOffsetHelper(child);

                if (child instanceof Toolbar) {
                    // Moves the toolbar down by the scrolled distance, holding it in place on
                    // screen, for as long as the visible part below the inset can still hold it.
                    // For example, with a height of 1440, an inset of 60, a toolbar of 168 and an
                    // offset of -1000, 380 is at least 168, so the offset becomes 1000.
                    if (getHeight() - insetTop + verticalOffset >= child.getHeight()) {
                        offsetHelper.setTopOffset(-verticalOffset);
                    }
                }

                if (child.getId() == R.id.constraint_layout) {
                    // Moves this child down by half the scroll, so it scrolls at half speed; 300
                    // px scrolled gives an offset of 150.
                    offsetHelper.setTopOffset(Math.round(delta * 0.5f));
                }
            }


            // Visible height of this layout: the height minus the scrolled distance. A smaller
            // value than last time means the bar is collapsing.
            int currentDistance = getHeight() - (-verticalOffset);
            Log.d("CollapsingVideoLayout", "distance=" + currentDistance + "lastDistance=" + lastDistance
                    + " 可以缩小=" + canCollapse() + " 可以放大=" + canExpand());

            if (currentDistance < lastDistance && canCollapse()) {
                // For an offset that is 0 or negative, this passes the same value as the enlarge
                // branch, so the target follows the header height minus the current scroll
                // distance.
                measureHeaderView2(-Math.abs(verticalOffset), VideoScrollView.ChangeType.Narrow);
                // Cancels clicks and long presses still pending on this view while the card
                // shrinks.
                cancelPendingInputEvents();
            } else if (currentDistance > lastDistance && canExpand()) {
                measureHeaderView2(verticalOffset, VideoScrollView.ChangeType.Enlarge);
            }

            // Saved for the direction check on the next offset change.
            lastDistance = currentDistance;
        }
    }

}
