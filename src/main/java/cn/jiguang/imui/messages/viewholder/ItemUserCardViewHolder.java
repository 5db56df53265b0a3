/*
 * Shows a contact card message. The avatar loads from the JSON user id and head URL, the name
 * comes from the JSON, and the type label is a fixed string resource. The card id view is hidden
 * on every bind, and the bubble background depends on the reply flag and the sending side.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 用户名片消息
 *
 */
public class ItemUserCardViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_card_id;

    public ItemUserCardViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        iv_img = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_user_card_avatar);
        tv_name = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_user_card_name);
        tv_status = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_card_type_name);
        tv_card_id = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_user_card_id);

    }
    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        MyMessageJson json = message.getMsgJson();

        // The avatar loader gets both the user id and the head URL.
        ImageUtils.loadAvatar(iv_img, json.getUser_id(), json.getHead_url());
        tv_name.setText(json.getName());
        tv_status.setText(StringUtils2.getString(R.string.common_txt_msg_type_contact_code));
        tv_card_id.setVisibility(View.GONE);

        // A reply flag of 1 selects the _2 card drawables; any other value uses the plain ones,
        // each split by sending side.
        if (message.getMsgJson().getIsReply() == 1) {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_card_bubble_send_2 : R.drawable.aurora_card_bubble_receive_2);
        } else {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_card_bubble_send : R.drawable.aurora_card_bubble_receive);
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
