/*
 * Caches the views of one selectable follow list row: avatar, name, follow button, selection mark
 * and active icon. Each is found once by ID in the constructor, and a layout that lacks one of
 * these IDs leaves that field null.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class SelectFollowListViewHolder extends RecyclerView.ViewHolder {

    public HeadImageView headImage;
    public TextView userName;
    public TextView followButton;
    public ImageView selectIcon;
    public ActiveIconImageView activeIcon;

    public SelectFollowListViewHolder(@NonNull View view) {
        super(view);
        headImage = view.findViewById(R.id.header_img);
        userName = view.findViewById(R.id.tv_user_name);
        followButton = view.findViewById(R.id.tv_follow);
        selectIcon = view.findViewById(R.id.iv_select);
        activeIcon = view.findViewById(R.id.iv_active_icon);
    }
}
