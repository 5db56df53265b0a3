/*
 * Binds each RecentChat to one row of fragment_recent_chat_select_list_item. convert passes every
 * item to convertChat, which picks the avatar loader by target type, sets the name and registers
 * the itemLL row for child clicks that the owning fragment handles to start sharing.
 */
package com.belvelio.sasa.chat.business.recentselect;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.util.ImageUtils;

import java.util.List;

/**
 * @类名：RecentChatSelectAdapter
 * @描述：最近聊天 adapter
 */
public class RecentChatSelectAdapter extends BaseQuickAdapter<RecentChat, BaseViewHolder>
{
    public RecentChatSelectAdapter(@Nullable List<RecentChat> data) {
        super(data);
        // The layout is set after super(data) because none is passed to the constructor, and rows
        // inflate from this one.
        mLayoutResId = R.layout.fragment_recent_chat_select_list_item;
    }

    @Override
    protected void convert(BaseViewHolder holder, RecentChat item) {
        convertChat(holder, item);
    }


    /**
     * Any target type other than 1 or 2 clears the avatar, so the image view shows nothing left
     * over from the recycled holder.
     */
    protected void convertChat(BaseViewHolder holder, RecentChat chat) {
        // 1: single chat, 2: group chat
        if (chat.getTargetType() == 1) {
            // Single-chat avatars are loaded with both the target id and its image, while group
            // avatars below use only the image.
            ImageUtils.loadAvatar((ImageView) holder.getView(R.id.frienduri), chat.getTargetId(), chat.getTargetImage());
        } else if (chat.getTargetType() == 2) {
            ImageUtils.loadGroupAvatar((ImageView)holder.getView(R.id.frienduri), chat.getTargetImage());
        } else {
            ((ImageView) holder.getView(R.id.frienduri)).setImageDrawable(null);
        }
        holder.setText(R.id.friendname, chat.getTargetName());
        // Registering itemLL here is what lets the fragment's OnItemChildClickListener receive
        // taps on the row.
        holder.addOnClickListener(R.id.itemLL);
    }
}
