package com.belvelio.sasa.watch.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ScreenUtil;

/**
 * Spacing of a horizontal album/video strip: 15dp before the first card, 10dp between cards, 15dp after the last.
 */
public class AlbumItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? ScreenUtil.dpToPx(15f) : ScreenUtil.dpToPx(10f);
        outRect.right = position == count - 1 ? ScreenUtil.dpToPx(15f) : 0;
    }
}
