/*
 * Binds a PIN setup message card, loading the wallet icon from a path prefixed with
 * AppConfig.osVersion and filling the title and description from the message JSON; unlike the
 * airtime card it has no status label.
 */
package cn.jiguang.imui.messages;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.viewholder.BaseMessageViewHolder;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;

/**
 * Initialize PIN message
 */

class ItemPayInitPinViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
    private final CircleImageView mMsgItemIvIcon;
    private final AppCompatTextView mMsgItemtvAirTitle;
    private final AppCompatTextView mMsgItemtvAirContent;

    public ItemPayInitPinViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mIsSender = isSender;

        mMsgItemIvIcon = itemView.findViewById(R.id.msg_item_iv_icon);
        mMsgItemtvAirTitle = itemView.findViewById(R.id.msg_item_tv_air_title);
        mMsgItemtvAirContent = itemView.findViewById(R.id.msg_item_tv_air_content);
    }

    @Override
    public void onBind(MESSAGE message) {
        // The base binding runs first, then this card's own icon, title and description are filled
        // in.
        super.onBind(message);
        ImageUtils.loadImageWithDefault(mMsgItemIvIcon, AppConfig.osVersion +  message.getMsgJson().getWalletIcon());
        mMsgItemtvAirTitle.setText(message.getMsgJson().getWalletTitle());
        mMsgItemtvAirContent.setText(message.getMsgJson().getTextMessageDesc());
    }
}
