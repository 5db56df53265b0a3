/*
 * Binds a podcast notification message with no views of its own: the constructor and onBind only
 * hand off to BaseMessageViewHolder, which does all the display.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;

import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.db.model.IMessage;

public class ItemPodCastNotificationViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    public ItemPodCastNotificationViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
    }


    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
    }
}
