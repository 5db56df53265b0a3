package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds no views of its own; the item view is passed on to RecyclerView.ViewHolder.
 */
public class PostDetailCommentViewHolder extends RecyclerView.ViewHolder {

    protected PostDetailCommentViewHolder(View itemView) {
        super(itemView);
    }
}
