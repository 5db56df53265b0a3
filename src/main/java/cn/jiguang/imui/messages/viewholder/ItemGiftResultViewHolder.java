/*
 * Shows a message as a single event line in a RoundTextView: its own text by default, or for type
 * -100 a notice naming who recalled it.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.view.RoundTextView;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.user.UserCookies;

public class ItemGiftResultViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private RoundTextView mEvent;

    public ItemGiftResultViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mEvent = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_event);
    }


    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        mEvent.setText(message.getText());
        // recalled message
        if (message.getType() == -100) {
            String name = mContext.getString(R.string.chat_txt_recall_you);
            // The name falls back in order: the chat_txt_recall_you string when the sender is the
            // logged-in user, else the cached friend's nickname, else the sender name stored on
            // the message.
            if (!message.getFromUserId().equals(UserCookies.getUserInfo().getUserId())) {
                Friend friend = mUserInfoCache4Adapter.get(message.getFromUserId());
                if (friend != null) {
                    name = friend.getNickname();
                } else {
                    name = message.getFromUserName();
                }
            }

            // Overwrites the plain text set above, so a recalled message never shows its original
            // text.
            mEvent.setText(mContext.getString(R.string.chat_txt_recall, name));
        }

    }

    @Override
    public void applyStyle(MessageListStyle style) {
    }
}
