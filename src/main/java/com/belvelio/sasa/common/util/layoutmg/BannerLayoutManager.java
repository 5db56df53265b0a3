/*
 * Builds on LinearLayoutManager. On attach it adds a spacing decoration and, unless the view
 * already has a fling listener, a LinearSnapHelper. After each layout pass and each scroll step,
 * scaleChildren resizes every attached child from the distance between its centre and the content
 * centre. The itemSpace, centerScale and moveSpeed fields are shared by the decoration, the
 * scaling and the custom smooth scroller.
 */
package com.belvelio.sasa.common.util.layoutmg;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Carousel: items snap to the centre, the centred item is drawn larger (centerScale) and the
 * others shrink with their distance from the centre. Items are itemSpace px apart.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    /**
     * Split evenly across the two sides of each item, so two neighbours together make the gap.
     * Integer division drops the odd pixel: 15 gives 7 per side, a 14 px gap.
     */
    private int itemSpace;
    /**
     * 1 means the centred item is not enlarged.
     */
    private float centerScale = 1f;
    private float moveSpeed = 1f;
    /**
     * A single instance, so onDetachedFromWindow removes exactly the decoration that attach added.
     */
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (getOrientation() == HORIZONTAL) {
                outRect.left = itemSpace / 2;
                outRect.right = itemSpace / 2;
            } else {
                outRect.top = itemSpace / 2;
                outRect.bottom = itemSpace / 2;
            }
        }
    };

    public BannerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        requestLayout();
    }

    /** Higher is faster when scrolling to an item. */
    public void setMoveSpeed(float moveSpeed) {
        // Zero or a negative value would make the divisor in calculateSpeedPerPixel break the
        // speed, so it falls back to 1.
        this.moveSpeed = moveSpeed <= 0 ? 1f : moveSpeed;
    }

    /** Adapter position of the item nearest the centre; 0 when empty. */
    public int getCurrentPosition() {
        // Only attached children are compared, so the result is always a visible item.
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(childCenter(child) - parentCenter());
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest == null ? 0 : getPosition(nearest);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // It is removed again on detach, so attaching the same view again does not stack the
        // spacing.
        view.addItemDecoration(spacing);
        // LinearSnapHelper throws when the view already has an OnFlingListener, so an existing one
        // is kept.
        if (view.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(view);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(spacing);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Scaling right after layout means the first frame is already scaled.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Each scroll step moves the children, so their scales must be recomputed.
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel, so dividing by moveSpeed 2 halves the
                // scroll time.
                return super.calculateSpeedPerPixel(displayMetrics) / moveSpeed;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private float parentCenter() {
        // The centre of the padded content area, measured from the view's left or top edge. For a
        // width of 1080 with 40 px padding on both sides: 1000 / 2 + 40 = 540.
        return getOrientation() == HORIZONTAL
                ? (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft()
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
    }

    private float childCenter(View child) {
        // Decorated bounds include the decoration offsets; the two halves are equal, so the centre
        // does not shift.
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
    }

    private void scaleChildren() {
        float half = parentCenter();
        // Before the first measure the width is 0, and dividing by it would give NaN scales.
        if (half <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The ratio is 0 at the centre and reaches 1 at a distance of parentCenter or more.
            // Child centre 810 with centre 540: ratio 270 / 540 = 0.5.
            float ratio = Math.min(1f, Math.abs(childCenter(child) - half) / half);
            // A linear blend from centerScale down to 1. With centerScale 1.2 and ratio 0.5: 1.2 -
            // 0.2 × 0.5 = 1.1.
            float scale = centerScale - (centerScale - 1f) * ratio;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
