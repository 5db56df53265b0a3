/*
 * Shows a message's text as a single event line in a RoundTextView, with no click handling and an
 * empty applyStyle.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.RoundTextView;

import com.belvelio.sasa.common.db.model.IMessage;

public class ItemGiftTakeTipViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private RoundTextView mEvent;

    public ItemGiftTakeTipViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mEvent = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_event);
    }


    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        // The text is replaced on every bind, so a recycled holder keeps no tip from an earlier
        // message.
        mEvent.setText(message.getText());
    }

    @Override
    public void applyStyle(MessageListStyle style) {
    }
}
