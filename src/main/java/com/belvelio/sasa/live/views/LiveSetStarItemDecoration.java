/*
 * Adds a fixed 15 dp bottom offset to every RecyclerView item, the last one included. The default
 * call first zeroes the rect, so the other three sides stay 0.
 */
package com.belvelio.sasa.live.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.DensityUtil;

public class LiveSetStarItemDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int space = DensityUtil.dpToPx(15.0F);
        outRect.bottom = space;
    }
}
