/*
 * Caches the views of one feeling list row by ID, so an icon, name, follow control and selection
 * mark can be bound without repeated lookups. An ID missing from the layout leaves its field null.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

public class FeelingListViewHolder extends RecyclerView.ViewHolder {

    public TextView userIcon;
    public TextView userName;
    public TextView followButton;
    public ImageView selectIcon;

    public FeelingListViewHolder(@NonNull View view) {
        super(view);
        userIcon = view.findViewById(R.id.img_user_icon);
        userName = view.findViewById(R.id.tv_user_name);
        followButton = view.findViewById(R.id.tv_follow);
        selectIcon = view.findViewById(R.id.iv_select);
    }
}
