/*
 * Binds a payment message card for airtime or credit. It loads the wallet icon from a path
 * prefixed with AppConfig.osVersion, fills title and description from the message JSON, and colors
 * a status label by the message's status code, with 1 shown as successful and 0 as failed.
 */
package cn.jiguang.imui.messages;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.viewholder.BaseMessageViewHolder;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

/**
 * Airtime/Credit
 */

class ItemPayAirtimeCreditViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
  private final CircleImageView mMsgItemIvIcon;
    private final AppCompatTextView mMsgItemtvAirTitle;
    private final AppCompatTextView mMsgItemtvAirContent;
    private final AppCompatTextView mMsgItemtvAirStatus;

    public ItemPayAirtimeCreditViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mIsSender = isSender;
        mMsgItemIvIcon = itemView.findViewById(R.id.msg_item_iv_icon);
        mMsgItemtvAirTitle = itemView.findViewById(R.id.msg_item_tv_air_title);
        mMsgItemtvAirContent = itemView.findViewById(R.id.msg_item_tv_air_content);
        mMsgItemtvAirStatus = itemView.findViewById(R.id.msg_item_tv_air_status);
    }

    @Override
    public void onBind(MESSAGE message) {
        super.onBind(message);
        // The icon path from the message JSON is appended directly to AppConfig.osVersion to form
        // the image location.
        ImageUtils.loadImageWithDefault(mMsgItemIvIcon, AppConfig.osVersion + message.getMsgJson().getWalletIcon());
        mMsgItemtvAirTitle.setText(message.getMsgJson().getWalletTitle());
        // The defaults stand for success, so a status code other than 1 or 0 is shown as
        // successful in the main color.
        int color = R.color.color_main;
        String status = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        mMsgItemtvAirContent.setText(message.getMsgJson().getTextMessageDesc());
        if (message.getMsgJson().getStatus() == 1) {
            color = R.color.color_main;
            status = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        } else if (message.getMsgJson().getStatus() == 0) {
            //失败
            color = R.color.color_red;
            status = StringUtils2.getString(R.string.chat_txt_pay_item_status_fail);
        }
        // color holds a resource id, resolved here to an actual color value through the view
        // holder's context.
        mMsgItemtvAirStatus.setTextColor(mContext.getResources().getColor(color));
        mMsgItemtvAirStatus.setText(status);
    }
}
