/*
 * Adds even gaps around the cells of a RecyclerView laid out by a GridLayoutManager. Each
 * horizontal gap is split between the two neighbouring cells so every column stays the same width.
 */
package com.belvelio.sasa.discovery.business.main;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Decoration的间距
     */
    protected int spacing = 10;
    private boolean isLeftFirst = true;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager must be a GridLayoutManager; any other kind makes this cast throw
        // ClassCastException.
        int itemSize = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();

        int position = parent.getChildLayoutPosition(view);
        int column = position % itemSize;
        // With spacing 10 and 3 columns, columns 0, 1 and 2 get left offsets 10, 7, 4 and right
        // offsets 3, 6, 10. The outer edges are therefore 10, and each inner gap is 3 + 7 = 6 + 4
        // = 10.
        if (isLeftFirst) {
            //左对齐
            outRect.left = spacing - column * spacing / itemSize;
            outRect.right = (column + 1) * spacing / itemSize;
            // Only the first row gets a top gap while every row gets a bottom one, so rows are
            // separated by exactly one spacing.
            if (position < itemSize) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            //右对齐
            outRect.left = column * spacing / itemSize;
            outRect.right = spacing - (column + 1) * spacing / itemSize;
            if (position >= itemSize) {
                outRect.top = spacing;// item top
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
