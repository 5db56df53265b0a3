/*
 * Extends RecyclerView so its height can be capped: it measures as usual and then clamps the
 * measured height to maxHeight whenever that value is zero or more.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description 高度受限RecycleView
 */
public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * The default -1 means no cap, and any negative value behaves the same way.
     */
    private int maxHeight = -1;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // For example, a measured height of 800 with maxHeight 500 becomes 500, while a measured
        // height of 300 stays 300.
        if (maxHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), maxHeight));
        }
    }

    /**
     * The new value only takes effect on the next measure pass, because this method does not
     * request a layout itself.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
