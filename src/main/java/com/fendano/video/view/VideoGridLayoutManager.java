/*
 * A GridLayoutManager that, when it has items, sizes itself from its content instead of from the
 * parent: width is the size from widthSpec and height is the sum of the measured heights of up to
 * maxVisibleItems item views. With no items it falls back to normal GridLayoutManager measuring.
 */
package com.fendano.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VideoGridLayoutManager extends GridLayoutManager {

    /**
     * Caps how many item heights are summed; at 1 the height equals one item's.
     */
    int maxVisibleItems = 1;


    public VideoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        final int itemCount = state.getItemCount();
        if (itemCount > 0) {

            int measuredWidth = 0;
            int measuredHeight = 0;

            // Example: 3 items with the cap at 1 gives one pass; 0 items never reach here.
            final int visibleItemCount = itemCount <= maxVisibleItems ? itemCount : maxVisibleItems;
            for (int i = 0; i < visibleItemCount; i++) {
                // Position 0 is fetched on every pass, so each pass measures the first item.
                final View view = recycler.getViewForPosition(0);
                if (view != null) {
                    final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                            ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));

                    int widthSize = View.MeasureSpec.getSize(widthSpec);
                    int heightSize = view.getMeasuredHeight();

                    // measuredWidth starts at 0, so the first pass sets it to the spec size, e.g.
                    // 1080 px.
                    measuredWidth = measuredWidth <= widthSize ? widthSize : measuredWidth;
                    measuredHeight += heightSize;
                }
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
