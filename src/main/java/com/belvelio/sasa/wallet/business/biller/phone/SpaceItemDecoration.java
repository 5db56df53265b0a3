/*
 * Gives every RecyclerView item the same offset on all four sides, so two neighbours end up twice
 * the value apart, e.g. 8 px each gives 16 px between them.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Offset in pixels applied to each edge of every item.
     */
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 通过outRect来设置Item四周的间隔大小
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
