/*
 * Shows a received gift card message: the payload's greeting and pay method go into two text
 * views, and its pay state picks the bubble background of the outer layout. Binding is the same as
 * in ItemSendGiftCardViewHolder, step for step.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;

public class ItemReceiveGiftCardViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    private final RelativeLayout mAurora_tv_msgitem_ll_new;
    private ImageView iv_icon;
    private TextView tv_money;
    private TextView tv_currency_name;
    private TextView tv_status;
    private TextView type_name;

    public ItemReceiveGiftCardViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        mAurora_tv_msgitem_ll_new = itemView.findViewById(R.id.aurora_tv_msgitem_ll_new);
        iv_icon = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_icon);
        tv_money = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_money);
        tv_currency_name = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_currency_name);
        tv_status = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_transfer_status);
        type_name = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_transfer_type_name);

    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        // The payload is read once into a local and used for every field below.
        MyMessageJson myMessageJson = message.getMsgJson();

        // The greeting is written into the view whose id names a currency, so that slot of the
        // layout shows the greeting text.
        tv_currency_name.setText(myMessageJson.getGreeting());
        type_name.setText(myMessageJson.getPayMethod());
        // Only pay state 2 uses aurora_gift_card_bubble; every other value, 0 included, falls back
        // to aurora_gift_card_bubble_two. Both paths set a background, so a recycled holder never
        // keeps a previous message's bubble.
        if (myMessageJson.getPayState() == 2) {
            mAurora_tv_msgitem_ll_new.setBackground(mContext.getResources().getDrawable(R.drawable.aurora_gift_card_bubble));
        } else {
            mAurora_tv_msgitem_ll_new.setBackground(mContext.getResources().getDrawable(R.drawable.aurora_gift_card_bubble_two));
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
