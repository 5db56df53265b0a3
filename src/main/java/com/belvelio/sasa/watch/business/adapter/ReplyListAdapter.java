/*
 * Binds reply rows under a comment: author name and avatar, the reply text prefixed with a
 * coloured @mention of the replied-to user, a smart-formatted time, and a reply button. The button
 * hands the reply's id and author to the listener set through setReplyListener. Every row expects
 * non-null user and reply-user objects.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.ReplyTempBean;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.belvelio.sasa.watch.view.ExpandableTextView;

public class ReplyListAdapter extends BaseQuickAdapter<VideoCommentData, BaseViewHolder> {

    public ReplyListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VideoCommentData item) {
        bindReply(holder, item);
    }

    protected void bindReply(@NonNull BaseViewHolder holder, VideoCommentData item){
        holder.setText(R.id.tv_user_name, item.getUser().getName());

        ImageUtils.loadAvatar(holder.getView(R.id.img_user_icon), item.getUser().getFendanoId(), item.getUser().getHead());

        SpannableString spanString = new SpannableString("@" + item.getReplyUser().getName() + " " + item.getContent());
        // The colour span covers the "@" plus the name, so it ends at name length + 1; for
        // example, "Ann" gives "@Ann hello" with indices 0 to 4 coloured.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#15AF9F")),0,item.getReplyUser().getName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ExpandableTextView contentText = holder.getView(R.id.tv_comment_content);
        // The view's current measured width is passed along with the text.
        contentText.setText(spanString, contentText.getMeasuredWidth(), 0);

        holder.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(replyListener != null) {
                    // The new reply targets this reply's id and author name, and the row view is
                    // passed along with it.
                    ReplyTempBean replyTemp = new ReplyTempBean(item.getId(), item.getUser().getName(), 0);
                    replyListener.onReplyClick(replyTemp, holder.itemView);
                }
            }
        });

        String t = String.valueOf(item.getCreateTime());
        holder.setText(R.id.tv_time, TimeUtil.formatSmart(t, false));
    }

    /**
     * Reuses the reply listener type declared by VideoCommentAdapter2, so a single listener object
     * can serve both lists.
     */
    private VideoCommentAdapter2.OnReplyClickListener replyListener;

    public void setReplyListener(VideoCommentAdapter2.OnReplyClickListener it) {
        replyListener = it;
    }
}
