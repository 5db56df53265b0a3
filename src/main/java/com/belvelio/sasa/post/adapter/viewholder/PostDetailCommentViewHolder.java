package com.belvelio.sasa.post.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds no views. RecyclerView.ViewHolder rejects the null itemView passed here.
 */
public class PostDetailCommentViewHolder extends RecyclerView.ViewHolder {

    protected PostDetailCommentViewHolder() {
        super(null);
    }
}
