/*
 * Renders a wallet invitation card: onBind fills the icon, title, invite title and invite text
 * from the message JSON, with the invite name highlighted inside the text. The message type picks
 * the button caption and, at click time, the action. Type 202 navigates to the invite-link route
 * with the open payment id. Type 203 requests the friend by invite id and opens that profile once
 * the callback returns. A long press is passed to the shared long-click listener when one is set.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;

public class ItemWalletInviteViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private View msg_item_ll;
    private ImageView msg_item_iv_wallet_icon;
    private TextView msg_item_tv_wallet_title;

    /**
     * Invite-specific views, filled only from the invite fields of the payload.
     */
    private TextView msg_item_tv_invite_title;
    private TextView msg_item_tv_invite_text;
    private TextView msg_item_tv_confirm;

    public ItemWalletInviteViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        this.mIsSender = isSender;
        msg_item_ll = itemView.findViewById(R.id.msg_item_ll);
        msg_item_iv_wallet_icon = itemView.findViewById(R.id.msg_item_iv_wallet_icon);
        msg_item_tv_wallet_title = itemView.findViewById(R.id.msg_item_tv_wallet_title);

        msg_item_tv_invite_title = itemView.findViewById(R.id.msg_item_tv_invite_title);
        msg_item_tv_invite_text = itemView.findViewById(R.id.msg_item_tv_invite_text);
        msg_item_tv_confirm = itemView.findViewById(R.id.msg_item_tv_confirm);

    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        //获取公用邀请参数，头像、标题
        ImageUtils.loadImageWithDefault(msg_item_iv_wallet_icon, message.getMsgJson().getWalletIcon());
        msg_item_tv_wallet_title.setText(message.getMsgJson().getWalletTitle());
        //获取邀请参数，邀请标题、内容、按钮、跳转
        msg_item_tv_invite_title.setText(message.getMsgJson().getInviteTitle());

        // The name is put in front of the text with a space and passed again as the keyword, so
        // name "Ann" with text "invited you" gives "Ann invited you" with "Ann" highlighted.
        msg_item_tv_invite_text.setText(StringUtils2.highlightKeyword(message.getMsgJson().getInviteName() + " " + message.getMsgJson().getInviteText(), message.getMsgJson().getInviteName()));

        // Any type other than 202 or 203 leaves the caption as it is and makes a click do nothing.
        if (message.getType() == 202) {
            msg_item_tv_confirm.setText(StringUtils2.getString(R.string.chat_txt_wallet_item_link_now));
        } else if (message.getType() == 203) {
            msg_item_tv_confirm.setText(StringUtils2.getString(R.string.chat_txt_wallet_item_transfer_now));
        }
        // The listener is replaced on each bind, so it always acts on the message from the latest
        // bind.
        msg_item_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again at click time from the message captured by this bind.
                if (message.getType() == 202) {
                    RouteNavigator.toInviteLink(message.getMsgJson().getOpenPaymentId());
                } else if (message.getType() == 203) {
                    // The numeric invite id is turned into a string by concatenation; the profile
                    // opens asynchronously in onResult with whatever Friend the callback delivers.
                    FriendInfoManager.initHandlers().requestFriend("" + message.getMsgJson().getInviteId(), new FriendCallback() {
                        @Override
                        public void onResult(Friend data) {
                            RouteNavigator.toFriendProfile(data);
                        }
                    });

                }

            }
        });

        // Software rendering and the long-press handler match the other wallet cards.
        msg_item_ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        msg_item_ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(view, message);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }


}
