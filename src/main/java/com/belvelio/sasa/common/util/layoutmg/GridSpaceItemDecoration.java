/*
 * Sets each cell's left and right offsets from its column so that every cell gives up the same
 * total width and neighbouring offsets add up to columnSpacing. Only rows after the first get a
 * top offset. Columns come from the adapter position, so every item is taken to span one column.
 */
package com.belvelio.sasa.common.util.layoutmg;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: columnSpacing between columns, rowSpacing between rows, no outer edge.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int columnSpacing;
    private final int rowSpacing;

    public GridSpaceItemDecoration(int spanCount, int columnSpacing, int rowSpacing) {
        this.spanCount = spanCount;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed report NO_POSITION (-1) and get no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // With spanCount 3 and spacing 30, left is 0, 10 and 20, and right is 20, 10 and 0. Every
        // cell gives up 20 px, and each gap is 20 + 10 = 30.
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // The first spanCount positions form the top row and get no top gap.
        outRect.top = position >= spanCount ? rowSpacing : 0;
    }
}
