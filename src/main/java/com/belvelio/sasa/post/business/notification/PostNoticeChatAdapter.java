/*
 * Binds rows of a notice chat in a RecyclerView. The constructor maps item types 0 to 3 to sent
 * and received text and image layouts, and each row's view type comes from its bean's item type.
 * convert passes every row to bindChatItem, which switches on that type and fills in types 0 and
 * 1. Received text rows have a translate/original toggle whose tap goes through the adapter's
 * item-child click listener, so the host screen has to update the bean's translation.
 */
package com.belvelio.sasa.post.business.notification;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostChatBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.view.HeadImageView;

import java.util.List;

public class PostNoticeChatAdapter extends BaseMultiItemQuickAdapter<PostChatBean, BaseViewHolder> {

    /**
     * Type numbers registered here must match the item types the beans report, since the adapter
     * picks the layout by that value.
     */
    public PostNoticeChatAdapter(List<PostChatBean> data) {
        super(data);
        addItemType(0, R.layout.post_chat_item_text_send);
        addItemType(1, R.layout.post_chat_item_text_receive);
        addItemType(2, R.layout.post_chat_item_img_send);
        addItemType(3, R.layout.post_chat_item_img_receive);

    }

    @Override
    protected void convert(BaseViewHolder helper, PostChatBean item) {
        bindChatItem(helper, item);
    }

    /**
     * 绑定视图
     */
    protected void bindChatItem(BaseViewHolder helper, PostChatBean postChat) {
        // The holder's view type is the bean's item type, so 0 is a sent text and 1 a received
        // text.
        switch (helper.getItemViewType()) {
            case 0:
                bindSendText(helper, postChat);
                break;
            case 1:
                bindReceivedMessage(helper, postChat);
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    /**
     * Sent text rows show only the message and its formatted server time; no avatar or translation
     * controls are bound.
     */
    private void bindSendText(BaseViewHolder helper, PostChatBean boast) {
        helper.setText(R.id.aurora_tv_msgitem_message, boast.getMsg());
        helper.setText(R.id.aurora_tv_msgitem_item_time, TimeUtil.formatTime(boast.getServerTime()));
    }

    private void bindReceivedMessage(BaseViewHolder helper, PostChatBean boast) {
        HeadImageView headImageView = helper.getView(R.id.aurora_iv_msgitem_avatar);
        headImageView.setHeadImage(boast.getFromType(), boast.getFromUserId(), boast.getFromHeadStr(), boast.getFromActiveType());
        helper.setText(R.id.aurora_tv_msgitem_item_time, TimeUtil.formatTime(boast.getServerTime()));
        // Registered as a child click so a tap on the label goes to the item-child click listener
        // rather than counting as a whole-row click.
        helper.addOnClickListener(R.id.tv_translation_comment);
        LinearLayout llGoogle = helper.getView(R.id.ll_google_logo);
        TextView tvTranslationComment = helper.getView(R.id.tv_translation_comment);

        // Whether a translation exists decides the state: none shows the original with a gray
        // translate label and no Google logo, and one shows the translation, the logo and a
        // primary-colored label for going back.
        if (StringUtils2.isEmpty(boast.getMsgTranslation())) {
            // View translation
            llGoogle.setVisibility(View.GONE);
            tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_with_google));
            tvTranslationComment.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray2));
            helper.setText(R.id.aurora_tv_msgitem_message, boast.getMsg());
        } else {
            // Original text
            llGoogle.setVisibility(View.VISIBLE);
            tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_original));
            tvTranslationComment.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            helper.setText(R.id.aurora_tv_msgitem_message, boast.getMsgTranslation());
        }
    }


}
