/*
 * Sets the offsets of each row: no top gap at adapter position 0, 10 dp above every later row, and
 * 15 dp on the left and right of all rows. The dp values are converted to pixels on each call.
 */
package com.belvelio.sasa.watch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ScreenUtil;

/**
 * Spacing of a vertical episode list: 10dp above each row, 15dp at the sides.
 */
public class AlbumContentListItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A row being removed reports -1 here, which is not 0, so it gets the 10 dp gap.
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position == 0 ? 0 : ScreenUtil.dpToPx(10f);
        outRect.left = ScreenUtil.dpToPx(15f);
        outRect.right = ScreenUtil.dpToPx(15f);
    }
}
