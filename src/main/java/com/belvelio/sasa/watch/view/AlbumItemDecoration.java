package com.belvelio.sasa.watch.view;

// WATCH-PLACEHOLDER
public class AlbumItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
}
