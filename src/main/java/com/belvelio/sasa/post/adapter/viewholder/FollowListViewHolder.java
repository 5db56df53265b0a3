/*
 * Caches the views of one follow list row: avatar, name, follow button, active icon, a swipe menu,
 * its remove and mute actions, and a mute state icon. All eight are looked up once in the
 * constructor. Any ID missing from the inflated layout leaves its field null, so the row layout
 * has to contain them all.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class FollowListViewHolder extends RecyclerView.ViewHolder {

    public HeadImageView headImage;
    public TextView userName;
    public TextView followButton;
    public SwipeMenuView swipeMenu;
    public ImageView muteStateIcon;
    public TextView removeButton;
    public TextView muteButton;
    public ActiveIconImageView activeIcon;

    public FollowListViewHolder(@NonNull View view) {
        super(view);
        headImage = view.findViewById(R.id.img_user_icon);
        userName = view.findViewById(R.id.tv_user_name);
        followButton = view.findViewById(R.id.tv_follow);
        swipeMenu = view.findViewById(R.id.swipeMenuView);
        muteStateIcon = view.findViewById(R.id.iv_mute_state);
        removeButton = view.findViewById(R.id.tv_remove);
        muteButton = view.findViewById(R.id.tv_mute);
        activeIcon = view.findViewById(R.id.iv_active_icon);
    }
}
