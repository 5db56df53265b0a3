/*
 * Binds a flat list of video comments. Each row shows the commenter's name, the comment text and
 * an avatar loaded from the user's id and head image. Rows pass through convert into bindItem,
 * which subclasses may override.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;

public class VideoCommentAdapter extends BaseQuickAdapter<VideoCommentData, BaseViewHolder> {

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoCommentData videoCommentData) {
        bindItem(holder, videoCommentData);
    }

    /**
     * 构造函数
     */
    protected VideoCommentAdapter() {
        // Protected, so only subclasses or classes in this package can create the adapter.
        super(0);
    }

    /**
     * 初始化item
     */
    protected void bindItem(@NonNull BaseViewHolder holder, VideoCommentData videoCommentData) {

        // Every comment must carry a user, because its name and avatar fields are read directly.
        holder.setText(R.id.tv_user_name, videoCommentData.getUser().getName());
        holder.setText(R.id.tv_comment_content, videoCommentData.getContent());
        ImageUtils.loadAvatar((ImageView) holder.getView(R.id.img_user_icon), videoCommentData.getUser().getFendanoId(), videoCommentData.getUser().getHead());

    }


}
