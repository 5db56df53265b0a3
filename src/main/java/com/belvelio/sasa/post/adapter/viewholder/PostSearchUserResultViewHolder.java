/*
 * Caches the name text and avatar of one user search result row. Both are found once by ID in the
 * constructor.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class PostSearchUserResultViewHolder extends RecyclerView.ViewHolder {

    public TextView name;
    public HeadImageView headImage;

    public PostSearchUserResultViewHolder(@NonNull View view) {
        super(view);
        name = view.findViewById(R.id.tv_name);
        headImage = view.findViewById(R.id.header_img);
    }
}
