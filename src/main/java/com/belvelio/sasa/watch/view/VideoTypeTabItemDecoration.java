/*
 * Gives every row after the first a 12 dp top offset, so the gaps fall only between rows and never
 * above the list.
 */
package com.belvelio.sasa.watch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ScreenUtil;

/**
 * Spacing of a category video list: 12dp between rows.
 */
public class VideoTypeTabItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Left, right and bottom stay 0 for every row.
        outRect.top = position == 0 ? 0 : ScreenUtil.dpToPx(12f);
    }
}
