/*
 * Shows a money transfer message. The amount, currency name and payment method come from the
 * message JSON, and the status label and icon depend on the transfer state and on which side sent
 * it. For sent transfers, state 1 maps to the succeeded icon, 2 to the failed icon, and any other
 * value to the in-progress icon. Received transfers always show the label for state 1 and the
 * succeeded icon, whatever the stored state.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.chat.PayStatusLabels;
import com.belvelio.sasa.common.db.model.IMessage;

/**
 * 转账双方item
 *
 */
public class ItemTransferViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
		implements MsgListAdapter.DefaultMessageViewHolder {
	private ImageView iv_icon;
	private TextView tv_money;
	private TextView tv_currency_name;
	private TextView tv_status;
	private TextView type_name;

	public ItemTransferViewHolder(View itemView, boolean isSender) {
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
		MyMessageJson msgJson = message.getMsgJson();

		tv_money.setText(msgJson.getMoney());
		tv_currency_name.setText(msgJson.getCurrencyName());
		type_name.setText(msgJson.getPayMethod());

		// Set for every message, then overwritten on the received side below.
		tv_status.setText(PayStatusLabels.getLabel(message.getTransferState()));
		if (message.isSend()) {

			if (1 == message.getTransferState()) {
				iv_icon.setImageResource(R.drawable.chat_icon_transfer_succeed);
			} else if (2 == message.getTransferState()) {
				iv_icon.setImageResource(R.drawable.chat_icon_transfer_failed);
			} else {
				iv_icon.setImageResource(R.drawable.chat_icon_transfer_ing);
			}

		} else {
			tv_status.setText(PayStatusLabels.getLabel(1));
			iv_icon.setImageResource(R.drawable.chat_icon_transfer_succeed);
		}
	}


	@Override
	public void applyStyle(MessageListStyle style) {
		super.applyStyle(style);
    }
}
