/*
 * Caches the views of one post notification row, each looked up once by ID. They cover the title,
 * avatar, two description texts, a content preview image with a video icon and image count, the
 * time, and the agree, decline and view buttons. The binding code decides per notification which
 * of these to fill or show. An ID absent from the layout leaves its field null.
 */
package com.belvelio.sasa.post.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class PostNotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public HeadImageView headImage;
    public TextView firstDesc;
    public TextView contentDesc;
    public ImageView contentImage;
    public ImageView playVideoIcon;
    public TextView imgCount;
    public TextView time;
    public TextView agreeButton;
    public TextView declineButton;
    public TextView viewButton;

    public PostNotificationViewHolder(@NonNull View view) {
        super(view);
        title = view.findViewById(R.id.tv_title);
        headImage = view.findViewById(R.id.header_img);
        firstDesc = view.findViewById(R.id.tv_first_desc);
        contentDesc = view.findViewById(R.id.tv_notification_content_desc);
        contentImage = view.findViewById(R.id.img_content);
        playVideoIcon = view.findViewById(R.id.img_play_video);
        imgCount = view.findViewById(R.id.tv_img_count);
        time = view.findViewById(R.id.tv_time);
        agreeButton = view.findViewById(R.id.tv_agree);
        declineButton = view.findViewById(R.id.tv_decline);
        viewButton = view.findViewById(R.id.tv_view);
    }
}
