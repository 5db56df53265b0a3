/*
 * Grid spacing decoration. It splits totalSpacing across columns so every cell gives up the same
 * width and adjacent cells are totalSpacing apart. There is no offset on the outer left of the
 * first column or the outer right of the last. rowSpacing is added above each item after the first
 * row.
 */
package com.belvelio.sasa.live.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LiveSendStarItemDecoration extends RecyclerView.ItemDecoration {
    private  final String tag = "GridSpaceItemDecoration";
    private int spanCount;
    private int totalSpacing;
    private int rowSpacing;

    public LiveSendStarItemDecoration(int spanCount, int rowSpacing, int totalSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.totalSpacing = totalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Taking the column from the adapter position assumes one cell per item. Example:
        // spanCount 3, totalSpacing 30 gives column 0 left 0, right 20; column 1 left 10, right
        // 10; column 2 left 20, right 0.
        int column = position % spanCount;

        outRect.left = column * totalSpacing / spanCount;
        outRect.right = totalSpacing - (column + 1)  * totalSpacing / spanCount;

        if (position >= spanCount){
            outRect.top = rowSpacing;
        }
    }
}
