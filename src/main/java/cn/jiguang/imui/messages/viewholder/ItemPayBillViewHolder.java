/*
 * Renders a payment bill message as a card: onBind reads the message's JSON payload and fills the
 * wallet header, amount, currency, a status line, an operation time and a counterparty line. The
 * message type picks the amount and counterparty labels, and the payload status picks the status
 * text, its color and the time label; defaults stay when no branch matches. The question icon
 * opens the decoded question URL in InnerWebViewActivity, and the confirm button first fetches an
 * account token, then opens the decoded detail URL with a signed token appended. A long press on
 * the card goes to the adapter's long-click listener.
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
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.net.URLDecoder;

public class ItemPayBillViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Views are looked up once in the constructor and refilled on each bind, because a recycled
     * holder is bound to many messages in turn; msg_item_tv_wallet_question is an ImageView
     * despite its prefix.
     */
    private View msg_item_ll;
    private ImageView msg_item_iv_wallet_icon;
    private TextView msg_item_tv_wallet_title;
    private ImageView msg_item_tv_wallet_question;
    private TextView msg_item_iv_currency_name;
    private TextView msg_item_tv_money;
    private TextView msg_item_tv_money_label;
    private TextView msg_item_tv_state_label;
    private TextView msg_item_tv_state_value;
    private TextView msg_item_tv_time_label;
    private TextView msg_item_tv_time_value;
    private TextView msg_item_tv_user_label;
    private TextView msg_item_tv_user_name;
    private View msg_item_view_line;
    private TextView msg_item_tv_confirm;

    public ItemPayBillViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        mIsSender = isSender;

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

        // With no icon URL a bundled drawable is set, so the previous message's image is not left
        // in place.
        if (StringUtils2.isNotEmpty(message.getMsgJson().getWalletIcon())) {
            ImageUtils.loadImageWithDefault(msg_item_iv_wallet_icon, message.getMsgJson().getWalletIcon());
        } else {
            msg_item_iv_wallet_icon.setImageResource(R.drawable.pay_icon_money);
        }
        msg_item_tv_wallet_title.setText(message.getMsgJson().getWalletTitle());

        msg_item_tv_money.setText(message.getMsgJson().getMoney());
        msg_item_iv_currency_name.setText(message.getMsgJson().getCurrencyName());

        // Defaults equal the type 301 branch, so any type other than 300, 301 or 303 shows the
        // load amount label and the from counterparty label.
        String money_label = StringUtils2.getString(R.string.chat_txt_pay_item_type_load);
        String user_label = StringUtils2.getString(R.string.chat_txt_pay_item_user_from_label);
        if (message.getType() == 301) {
            money_label = StringUtils2.getString(R.string.chat_txt_pay_item_type_load);
            user_label = StringUtils2.getString(R.string.chat_txt_pay_item_user_from_label);
        } else if (message.getType() == 300) {
            money_label = StringUtils2.getString(R.string.chat_txt_pay_item_type_unload);
            user_label = StringUtils2.getString(R.string.chat_txt_pay_item_user_to_label);
        } else if (message.getType() == 303) {
            money_label = StringUtils2.getString(R.string.chat_txt_pay_item_type_transfer);
            // For type 303 the payload role decides direction: role "1" shows the from label, and
            // any other value, null included, shows the to label, since equals is called on the
            // literal.
            user_label = StringUtils2.getString("1".equals(message.getMsgJson().getRole()) ? R.string.chat_txt_pay_item_user_from_label : R.string.chat_txt_pay_item_user_to_label);
        }
        msg_item_tv_money_label.setText(money_label);

        msg_item_tv_state_label.setText(StringUtils2.getString(R.string.chat_txt_pay_item_status_label));

        // Defaults cover status 1 and any unlisted status: main color, successful text and the
        // plain time label; only status 2 switches the time label to the submitted one.
        int status_color = R.color.color_main;
        String time_label = StringUtils2.getString(R.string.chat_txt_pay_item_time_label);
        String status_value = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        if (message.getMsgJson().getStatus() == 2) {
            status_color = R.color.color_orange;
            status_value = StringUtils2.getString(R.string.chat_txt_pay_item_status_request);
            time_label = StringUtils2.getString(R.string.chat_txt_pay_item_time_submitted_label);
        } else if (message.getMsgJson().getStatus() == 1) {
            status_color = R.color.color_main;
            status_value = StringUtils2.getString(R.string.chat_txt_pay_item_status_successful);
        } else if (message.getMsgJson().getStatus() == 0) {
            status_color = R.color.color_red;
            status_value = StringUtils2.getString(R.string.chat_txt_pay_item_status_fail);
        }
        // Color is set with the text on every bind, or a recycled view would keep the red or
        // orange of an earlier message.
        msg_item_tv_state_value.setTextColor(mContext.getResources().getColor(status_color));
        msg_item_tv_state_value.setText(status_value);

        msg_item_tv_time_label.setText(time_label);
        // The pattern gives a two-digit month first, then day, a four-digit year and 24-hour time.
        msg_item_tv_time_value.setText(TimeUtil.formatWithPattern(message.getMsgJson().getOperateTime(), "MM-dd-yyyy HH:mm:ss"));

        msg_item_tv_user_label.setText(user_label);
        msg_item_tv_user_name.setText(message.getMsgJson().getFromOrTo());

        // INVISIBLE rather than GONE keeps the icon's space, so the header does not shift between
        // messages with and without a question URL.
        msg_item_tv_wallet_question.setVisibility(StringUtils2.isNotEmpty(message.getMsgJson().getQuestionUrl()) ? View.VISIBLE : View.INVISIBLE);
        // Listeners are set on every bind so each lambda captures the message now shown, not one
        // bound earlier.
        msg_item_tv_wallet_question.setOnClickListener(v -> {
            if (StringUtils2.isNotEmpty(message.getMsgJson().getQuestionUrl())) {
                InnerWebViewActivity.launch(mContext,
                        WebParamsBuilder.getInstance()
                                .setLoadUrl(URLDecoder.decode(message.getMsgJson().getQuestionUrl()))
                                .setTitle("")
                                .setSupportUidAndRSATokenCookie(true));
            }
        });

        // fetch the pay token first, then open the detail page with the user's token appended (only a page of the app's own servers)
        msg_item_tv_confirm.setOnClickListener(v -> {
            // The URL check and launch run only when the token fetch calls back; they need a
            // non-empty detail URL whose decoded form passes WebViewActivity.isAppPage, and the
            // result of TokenSignUtil.buildH5Token for the stored user id is concatenated directly
            // onto the decoded URL.
            PayHttpClient.getInstance().fetchAccountToken(bean -> {
                if (StringUtils2.isNotEmpty(message.getMsgJson().getDetailUrl())
                        && WebViewActivity.isAppPage(URLDecoder.decode(message.getMsgJson().getDetailUrl()))) {
                    InnerWebViewActivity.launch(mContext,
                            WebParamsBuilder.getInstance()
                                    .setLoadUrl(URLDecoder.decode(message.getMsgJson().getDetailUrl()) + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getUserId()))
                                    .setTitle("")
                                    .setSupportUidAndRSATokenCookie(true));
                }
            });
        });

        // Puts the card on a software layer, so it is drawn through a software bitmap instead of a
        // hardware layer.
        msg_item_ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        msg_item_ll.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message);
            }
            // Returning true consumes the long press, so no ordinary click follows it, even when
            // no listener is set.
            return true;
        });
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }


}
