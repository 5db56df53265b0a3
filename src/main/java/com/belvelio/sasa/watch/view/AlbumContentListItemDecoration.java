package com.belvelio.sasa.watch.view;

// WATCH-PLACEHOLDER
public class AlbumContentListItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
}
