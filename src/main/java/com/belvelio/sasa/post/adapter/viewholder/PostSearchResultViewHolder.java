package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds no views of its own; the item view is passed on to RecyclerView.ViewHolder.
 */
public class PostSearchResultViewHolder extends RecyclerView.ViewHolder {

    protected PostSearchResultViewHolder(View itemView) {
        super(itemView);
    }
}
