package com.belvelio.sasa.watch.view;

// WATCH-PLACEHOLDER
public class VideoTypeTabItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
}
