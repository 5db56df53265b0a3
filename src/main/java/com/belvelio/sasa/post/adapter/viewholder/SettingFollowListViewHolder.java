/*
 * Caches one follow settings row: avatar, name and a follow check box. Each is found once by ID in
 * the constructor, and a missing ID leaves its field null.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class SettingFollowListViewHolder extends RecyclerView.ViewHolder {

    public HeadImageView headImage;
    public TextView userName;
    public CheckBox followCheckBox;

    public SettingFollowListViewHolder(@NonNull View view) {
        super(view);
        headImage = view.findViewById(R.id.header_img);
        userName = view.findViewById(R.id.tv_user_name);
        followCheckBox = view.findViewById(R.id.cb_follow);
    }
}
