/*
 * Binds reply comments into list rows. convert casts each raw item to ReplyCommentBean, and
 * bindReply fills the avatar, name, time, translation state, content, emoticon, like state and
 * hidden mask. Taps and long presses on the reply, translation, like and mask views are registered
 * as child events, which the adapter's listeners handle. setReplyContent puts an @ mention of the
 * replied-to user before the content and shows either the translation or the original text with
 * hints and labels.
 */
package com.belvelio.sasa.post.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;

import java.util.List;

public class ReplyListAdapter extends BaseQuickAdapter{

    public ReplyListAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert( @NonNull BaseViewHolder helper, Object item) {
        // Every list element must be a ReplyCommentBean, or this cast throws ClassCastException.
        ReplyCommentBean replyCommentBean = (ReplyCommentBean) item;
        bindReply(helper, replyCommentBean);
    }

    /**
     * Each branch below sets both states of its view, because recycled rows keep whatever the
     * previous item set.
     */
    protected void bindReply( @NonNull BaseViewHolder helper, ReplyCommentBean item) {
        //图像
        ((HeadImageView) helper.getView(R.id.header_img)).setHeadImage(
                item.getUserType(),
                item.getFromUid(),
                item.getFromUimg(),
                item.getActiveType());
        //昵称
        helper.setText(R.id.tv_user_name, item.getFromUnickname());
        //时间转化
        helper.setText(R.id.tv_time, TimeUtil.formatSmart(item.getCreateTime(), false));
        //回复
        if(!UserCookies.getUserInfo().getUserId().equals(item.getFromUid())) {
            helper.setGone(R.id.tv_reply, true);
        } else {
            helper.setGone(R.id.tv_reply, false);
        }
        // These registrations send taps and long presses to the adapter's child click and
        // long-click listeners instead of handling them here.
        helper.addOnClickListener(R.id.tv_reply);
        helper.addOnLongClickListener(R.id.tv_comment_content);
        helper.addOnClickListener(R.id.tv_translation_comment);
        helper.addOnLongClickListener(R.id.view_hide);
        //激活
        ((ActiveIconImageView)helper.getView(R.id.iv_active_icon)).setActiveIcon(item.getActiveIcon(), item.getActiveType());
        //google翻译
        LinearLayout llGoogleLogo = helper.getView(R.id.ll_google_logo);
        TextView tvCommentTranslation = helper.getView(R.id.tv_translation_comment);
        // With no translation, the logo is hidden and the button offers Google translation. With a
        // translation, the logo shows and the button offers the original text.
        if (StringUtils2.isEmpty(item.getContentTranslation())) {
            llGoogleLogo.setVisibility(View.GONE);
            tvCommentTranslation.setText(StringUtils2.getString(R.string.post_ctrl_translation_with_google));
            tvCommentTranslation.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_purple_deep));
        } else {
            llGoogleLogo.setVisibility(View.VISIBLE);
            tvCommentTranslation.setText(StringUtils2.getString(R.string.post_ctrl_translation_original));
            tvCommentTranslation.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
        // State 1 marks a hidden reply: the content shows a tip instead of text, and further down
        // the mask shows and the like count is disabled.
        if (item.getState() == 1) {
            ((TextView)helper.getView(R.id.tv_comment_content)).setText(StringUtils2.getString(R.string.post_txt_hide_tips_new));
        }else {
            PostTextViewAtLabel postTextViewAtLabel = (PostTextViewAtLabel) helper.getView(R.id.tv_comment_content);
            setReplyContent(postTextViewAtLabel,item);
        }

        //表情GIF
        LinearLayout llEmoticon = (LinearLayout) helper.getView(R.id.ll_emoticon);
        ImageView ivImgGif = (ImageView) helper.getView(R.id.iv_img_gif);
        // The emoticon row shows only when contentInfo is non-null and its URL is non-empty.
        if (item.getContentInfo() != null && StringUtils2.isNotEmpty(item.getContentInfo().getUrl())) {
            llEmoticon.setVisibility(View.VISIBLE);
            ImageLoadHelper.bindEmoticon(ivImgGif,item.getContentInfo());
        }else{
            llEmoticon.setVisibility(View.GONE);
        }
        //点赞状态
        TextView tvLike = (TextView) helper.getView(R.id.tv_like);
        helper.addOnClickListener(R.id.tv_like);
        // Only the value 1 gets the primary color; any other value, 0 included, gets deep purple.
        if (item.getIsLike() == 1) {//已赞
            tvLike.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            tvLike.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_purple_deep));
        }
        //点赞数
        Button tvLikeNum = (Button) helper.getView(R.id.tv_like_num);
        helper.addOnClickListener(R.id.tv_like_num);
        // A null count or zero likes hides the count; for example, 5 likes shows formatCount(5).
        if (item.getCount() != null && item.getCount().getLike() > 0) {
            tvLikeNum.setVisibility(View.VISIBLE);
            tvLikeNum.setText(StringUtils2.formatCount(item.getCount().getLike()));
        } else {
            tvLikeNum.setVisibility(View.GONE);
        }
        //已隐藏
        View viewHideMask = helper.getView(R.id.view_hide);
        viewHideMask.setVisibility(item.getState() == 1 ?View.VISIBLE:View.GONE);
        // Sets the mask visibility again and also controls whether the like count can be pressed.
        if ( item.getState() == 1) {
            viewHideMask.setVisibility(View.VISIBLE);
            tvLikeNum.setEnabled(false);
        }else {
            viewHideMask.setVisibility(View.GONE);
            tvLikeNum.setEnabled(true);
        }
    }

    private void setReplyContent(PostTextViewAtLabel contentView, ReplyCommentBean item){
        String translation = item.getContentTranslation();
        String replyPre = "@"+item.getReplyNickName()+" ";
        if (StringUtils2.isNotEmpty(translation)) {
            contentView.setTranslationText(replyPre + translation);
        }else{
            contentView.setTextWithHints(replyPre + item.getContent(),
                PostSpanConverter.buildHintsWithNick(
                    item.getHintList(),
                    item.getReplyNickName(),
                    item.getReplyUserId(),
                    item.getReplyUserType()),
                PostSpanConverter.buildLabelsWithPrefix(
                    item.getLabelList(),
                    item.getReplyNickName()));
        }
    }

}
