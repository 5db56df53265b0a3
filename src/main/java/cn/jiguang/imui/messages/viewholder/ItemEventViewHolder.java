/*
 * Shows a centred event line with the message text. For messages of type -100, onBind replaces
 * that text with a recall notice that names who recalled it.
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
import com.belvelio.sasa.common.util.StringUtils2;

public class ItemEventViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {
    private RoundTextView mEvent;

    public ItemEventViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mEvent = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_event);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        mEvent.setText(message.getText());
        // 撤回消息
        if (message.getType() == -100) {
            String rm = StringUtils2.getString(R.string.chat_txt_recall_you);
            // Messages from the current user use the recall-you string. For anyone else, the
            // nickname cached in mUserInfoCache4Adapter is used, and getFromUserName() only when
            // the cache has no entry.
            if (!message.getFromUserId().equals(UserCookies.getUserInfo().getUserId())) {
                Friend cacheInfo = mUserInfoCache4Adapter.get(message.getFromUserId());
                if (cacheInfo != null) {
                    rm = cacheInfo.getNickname();
                } else {
                    rm = message.getFromUserName();
                }
            }
            mEvent.setText(StringUtils2.getFormattedString(R.string.chat_txt_recall, rm));
        }
    }

    /**
     * Left empty, so the base class styling is not applied to event rows.
     */
    @Override
    public void applyStyle(MessageListStyle style) {

    }
}
