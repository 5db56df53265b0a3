/*
 * Shows a wallet payment tip. onBind sets a fixed money icon and fills the title and description
 * from the message JSON. It then sets a status label whose text and colour come from getStatus().
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 钱包支付提示消息
 */
public class ItemBundleTipViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {
    private final ImageView mMsg_item_iv_wallet_icon;
    private final TextView mMsg_item_tv_data;
    private final TextView mMsg_item_tv_state;
    private final TextView mMsg_item_tv_wallet_title;

    public ItemBundleTipViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        // All four views are looked up once here, and onBind only writes into them.
        mMsg_item_iv_wallet_icon = (ImageView) itemView.findViewById(R.id.msg_item_iv_wallet_icon);
        mMsg_item_tv_data = (TextView) itemView.findViewById(R.id.msg_item_tv_data);
        mMsg_item_tv_state = (TextView) itemView.findViewById(R.id.msg_item_tv_state);
        mMsg_item_tv_wallet_title = (TextView) itemView.findViewById(R.id.msg_item_tv_wallet_title);
    }

    @Override
    public void onBind(MESSAGE message) {
        super.onBind(message);
        mMsg_item_iv_wallet_icon.setImageResource(R.drawable.pay_icon_money);
        mMsg_item_tv_wallet_title.setText(message.getMsgJson().getWalletTitle());
        mMsg_item_tv_data.setText(message.getMsgJson().getTextMessageDesc());
        // Status 1, and any value other than 0, keeps the success text in color_main. Only 0
        // switches to the failure text in color_red. Example: a status of 2 still displays as
        // successful.
        int status_color = R.color.color_main;
        //成功
        String status_desc = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        if (message.getMsgJson().getStatus() == 1) {
            //成功
            status_color = R.color.color_main;
            status_desc = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);

        } else if (message.getMsgJson().getStatus() == 0) {
            //失败
            status_color = R.color.color_red;
            status_desc = StringUtils2.getString(R.string.chat_txt_pay_item_status_fail);
        }
        mMsg_item_tv_state.setTextColor(mContext.getResources().getColor(status_color));
        mMsg_item_tv_state.setText(status_desc);
    }
}
