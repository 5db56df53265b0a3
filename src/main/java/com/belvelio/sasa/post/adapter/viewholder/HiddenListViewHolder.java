/*
 * Caches the views of one hidden-user row by ID: avatar, name, remaining time text and a remove
 * button. Each is looked up once in the constructor.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

public class HiddenListViewHolder extends RecyclerView.ViewHolder {

    public ImageView userIcon;
    public TextView userName;
    public TextView remainTime;
    public TextView removeButton;

    public HiddenListViewHolder(@NonNull View view) {
        super(view);
        userIcon = view.findViewById(R.id.img_user_icon);
        userName = view.findViewById(R.id.tv_user_name);
        remainTime = view.findViewById(R.id.tv_remain_time);
        removeButton = view.findViewById(R.id.tv_remove);
    }
}
