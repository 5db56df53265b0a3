/*
 * Shows a gift message as a fixed card. The amount field is cleared so that a default hint shows,
 * the icon is always the same drawable, and the status line depends only on whether the current
 * user sent the message. No field of the message json is read.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.StringUtils2;

public class ItemGiftViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private ImageView iv_icon;
    private TextView tv_money;
    private TextView tv_currency_name;
    private TextView tv_status;
    private TextView type_name;


    public ItemGiftViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        iv_icon = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_icon);
        tv_money = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_money);
        tv_currency_name = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_currency_name);
        tv_status = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_status);
        type_name = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_transfer_type_name);

    }


    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        message.getMsgJson();

        // Clearing the text makes the hint visible. Both are reset on every bind, so a recycled
        // row keeps nothing from an earlier message.
        tv_money.setHint(StringUtils2.getStringRes(R.string.common_txt_msg_type_gift_default_tips));
        tv_money.setText("");
        tv_status.setVisibility(View.VISIBLE);

        iv_icon.setImageResource(R.drawable.chat_icon_gift_over);
        // newMsgLL is inherited and is re-enabled here on each bind.
        newMsgLL.setEnabled(true);
        // Sent messages show the gift_state_received string, and all others show the
        // gift_state_collected string.
        if (message.isSend()) {
            tv_status.setText(StringUtils2.getStringRes(R.string.common_txt_msg_type_gift_state_received));
        } else {
            tv_status.setText(StringUtils2.getStringRes(R.string.common_txt_msg_type_gift_state_collected));
        }


    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
