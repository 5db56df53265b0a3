/*
 * Renders a gift-card payment message. onBind fills the icon, title, amount and currency from the
 * message JSON, takes the type caption and user label from the message type, and takes the status
 * text, color and time label from the status code. The question icon is visible only when a
 * question URL exists, and a click opens it decoded in an in-app web view. The detail link first
 * requests an account token; only in that callback, and only if the decoded detail URL is present
 * and counts as an app page, does it open that URL with an H5 token from the stored pay token
 * appended. A long press goes to the shared long-click listener when one is set.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.bean.PayTokenBean;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TokenSignUtil;

import java.net.URLDecoder;

public class ItemeGiftCardlViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private View msg_item_ll;
    private ImageView msg_item_iv_wallet_icon;
    private TextView msg_item_tv_wallet_title;
    private ImageView msg_item_tv_wallet_question;
    private TextView msg_item_iv_currency_name;
    private TextView msg_item_tv_money;
    private TextView msg_item_tv_money_label;
    //状态
    private TextView msg_item_tv_state_label;
    private TextView msg_item_tv_state_value;
    //时间
    private TextView msg_item_tv_time_label;
    private TextView msg_item_tv_time_value;
    //用户标签、用户名
    private TextView msg_item_tv_user_label;
    private TextView msg_item_tv_user_name;

    //查看交易详情
    private View msg_item_view_line;
    private TextView msg_item_tv_confirm;

    public ItemeGiftCardlViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        this.mIsSender = isSender;
        msg_item_ll = itemView.findViewById(R.id.msg_item_ll);
        msg_item_iv_wallet_icon = itemView.findViewById(R.id.msg_item_iv_wallet_icon);
        msg_item_tv_wallet_title = itemView.findViewById(R.id.msg_item_tv_wallet_title);
        msg_item_tv_wallet_question = itemView.findViewById(R.id.msg_item_tv_wallet_question);
        msg_item_iv_currency_name = itemView.findViewById(R.id.msg_item_iv_currency_name);
        msg_item_tv_money = itemView.findViewById(R.id.msg_item_tv_money);
        msg_item_tv_money_label = itemView.findViewById(R.id.msg_item_tv_money_label);
        msg_item_tv_state_label = itemView.findViewById(R.id.msg_item_tv_state_label);
        msg_item_tv_state_value = itemView.findViewById(R.id.msg_item_tv_state);
        msg_item_tv_time_label = itemView.findViewById(R.id.msg_item_tv_time_label);
        msg_item_tv_time_value = itemView.findViewById(R.id.msg_item_tv_time_value);
        msg_item_tv_user_label = itemView.findViewById(R.id.msg_item_tv_user_label);
        msg_item_tv_user_name = itemView.findViewById(R.id.msg_item_tv_user_name);
        msg_item_view_line = itemView.findViewById(R.id.msg_item_view_line);
        msg_item_tv_confirm = itemView.findViewById(R.id.msg_item_tv_confirm);

    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        //获取公用交易账单参数，头像、标题、币种、金额
        if (StringUtils2.isNotEmpty(message.getMsgJson().getWalletIcon())) {
            ImageUtils.loadImageWithDefault(msg_item_iv_wallet_icon, message.getMsgJson().getWalletIcon());
        } else {
            msg_item_iv_wallet_icon.setImageResource(R.drawable.icon_red_envelope_push);
        }
        msg_item_tv_wallet_title.setText(message.getMsgJson().getWalletTitle());
        msg_item_tv_money.setText(message.getMsgJson().getMoney());
        msg_item_iv_currency_name.setText(message.getMsgJson().getCurrencyName());
        // These defaults apply to any type not matched below and equal the type 301 values.
        String typeStr = StringUtils2.getString(R.string.chat_txt_pay_item_type_load);
        String userLabel = StringUtils2.getString(R.string.chat_txt_pay_item_user_from_label);
        if (message.getType() == 301) {
            typeStr = StringUtils2.getString(R.string.chat_txt_pay_item_type_load);
            userLabel = StringUtils2.getString(R.string.chat_txt_pay_item_user_from_label);
        } else if (message.getType() == 300) {
            typeStr = StringUtils2.getString(R.string.chat_txt_pay_item_type_unload);
            userLabel = StringUtils2.getString(R.string.chat_txt_pay_item_user_to_label);
        } else if (message.getType() == 303) {
            //role为"1"时显示来源标签，否则显示去向标签
            typeStr = StringUtils2.getString(R.string.chat_txt_pay_item_type_transfer);
            // Role "1" picks the from label; any other role, including null, picks the to label.
            userLabel = StringUtils2.getString("1".equals(message.getMsgJson().getRole()) ? R.string.chat_txt_pay_item_user_from_label : R.string.chat_txt_pay_item_user_to_label);
        } else if (message.getType() == 305) {
            typeStr = StringUtils2.getString(R.string.chat_txt_pay_item_type_transfer);
            // Type 305 uses the same caption and role rule as type 303.
            userLabel = StringUtils2.getString("1".equals(message.getMsgJson().getRole()) ? R.string.chat_txt_pay_item_user_from_label : R.string.chat_txt_pay_item_user_to_label);
        }
        // The type caption is shown in the money label's view.
        msg_item_tv_money_label.setText(typeStr);

        //不同状态的stateLabel，进行中、已完成、失败
        msg_item_tv_state_label.setText(StringUtils2.getString(R.string.chat_txt_pay_item_status_label));
        // Defaults give the successful text in the main color with the plain time label, so any
        // status code other than 0, 1 or 2 renders as successful.
        int statusColor = R.color.color_main;
        String statusStr = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        String timeStr = StringUtils2.getString(R.string.chat_txt_pay_item_time_label);
        // Status 2 is the only case that changes the time label, to the submitted variant, and it
        // is shown in orange.
        if (message.getMsgJson().getStatus() == 2) {
            statusColor = R.color.color_orange;
            statusStr = StringUtils2.getString(R.string.chat_txt_pay_item_status_request);
            timeStr = StringUtils2.getString(R.string.chat_txt_pay_item_time_submitted_label);
        } else if (message.getMsgJson().getStatus() == 1) {
            statusColor = R.color.color_main;
            statusStr = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        } else if (message.getMsgJson().getStatus() == 0) {
            // Status 0 shows the fail text in red and keeps the default time label.
            statusColor = R.color.color_red;
            statusStr = StringUtils2.getString(R.string.chat_txt_pay_item_status_fail);
        }
        // Color and text are both set on every bind so a recycled holder does not keep an earlier
        // status color.
        msg_item_tv_state_value.setTextColor(mContext.getResources().getColor(statusColor));
        msg_item_tv_state_value.setText(statusStr);

        msg_item_tv_time_label.setText(timeStr);
        // Operate time is formatted as two-digit month, day and four-digit year, followed by
        // 24-hour hours, minutes and seconds.
        msg_item_tv_time_value.setText(TimeUtil.formatWithPattern(message.getMsgJson().getOperateTime(), "MM-dd-yyyy HH:mm:ss"));

        msg_item_tv_user_label.setText(userLabel);
        msg_item_tv_user_name.setText(message.getMsgJson().getFromOrTo());

        //点击事件，问号，接口返回一条question跳转链接
        //点击事件，查看交易详情，有一条detailurl，需要拼接token
        msg_item_tv_wallet_question.setVisibility(StringUtils2.isNotEmpty(message.getMsgJson().getQuestionUrl()) ? View.VISIBLE : View.INVISIBLE);
        msg_item_tv_wallet_question.setOnClickListener(view -> {
            if (StringUtils2.isNotEmpty(message.getMsgJson().getQuestionUrl())) {
                InnerWebViewActivity.launch(mContext, WebParamsBuilder.getInstance()
                        .setLoadUrl(URLDecoder.decode(message.getMsgJson().getQuestionUrl()))
                        .setTitle("")
                        .setSupportUidAndRSATokenCookie(true));
            }
        });


        msg_item_tv_confirm.setOnClickListener(view -> {
            // The page opens only inside the token callback; the appended token is read from
            // PaySharedPrefs at that point, not from tokenBean.
            PayHttpClient.getInstance().fetchAccountToken((PayTokenBean tokenBean) -> {
                // If the detail URL is empty or not an app page, the click ends with nothing
                // opened.
                if (StringUtils2.isNotEmpty(message.getMsgJson().getDetailUrl())
                        && WebViewActivity.isAppPage(URLDecoder.decode(message.getMsgJson().getDetailUrl()))) {
                    InnerWebViewActivity.launch(mContext, WebParamsBuilder.getInstance()
                            .setLoadUrl(URLDecoder.decode(message.getMsgJson().getDetailUrl()) + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getToken()))
                            .setTitle("")
                            .setSupportUidAndRSATokenCookie(true));
                }
            });
        });

        // Software rendering and the long-press handler match the other wallet cards.
        msg_item_ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        msg_item_ll.setOnLongClickListener(view -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(view, message);
            }
            // Returning true consumes the long press even when no listener is set.
            return true;
        });
    }

    /**
     * Adds nothing beyond the base styling.
     */
    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }


}
