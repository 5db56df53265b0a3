/*
 * Renders a wallet bill message card. The constructor looks up the child views once, and onBind
 * reads the icon, title, amount, currency and counterparty from the message's JSON payload. It
 * then adjusts labels and visibility by message type before writing everything into those views.
 * Type 200 swaps in balance data and hides the amount label, divider and detail link, while types
 * 204, 205 and 206 change only the counterparty and amount labels. The question icon opens a
 * feedback page for the message's pay order, and the detail link opens an in-app web page built
 * from the same order id. A long press on the card is passed to the shared long-click listener
 * when one is set.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.chat.PayStatusLabels;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;

public class ItemWalletBillViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Root card view; it carries the long-press handler and is switched to software rendering on
     * every bind.
     */
    private View msg_item_ll;
    private ImageView msg_item_iv_wallet_icon;
    private TextView msg_item_tv_wallet_title;
    private ImageView msg_item_tv_wallet_question;
    /**
     * Shows the currency name on a rounded background tinted with the message's currency color.
     */
    private TextView msg_item_iv_currency_name;
    private TextView msg_item_tv_money;
    private TextView msg_item_tv_money_label;
    //交易对象（Recipient） 或 Online Wallet
    private TextView msg_item_tv_type_label;
    private TextView msg_item_tv_type_value;
    private TextView msg_item_tv_state_label;
    private TextView msg_item_tv_state_value;
    //查看交易详情
    private View msg_item_view_line;
    private TextView msg_item_tv_confirm;

    /**
     * The type label and value fields are bound to the recipient ids, and onBind reuses them for
     * the wallet and account labels as well.
     */
    public ItemWalletBillViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        this.mIsSender = isSender;
        msg_item_ll = itemView.findViewById(R.id.msg_item_ll);
        msg_item_iv_wallet_icon = itemView.findViewById(R.id.msg_item_iv_wallet_icon);
        msg_item_tv_wallet_title = itemView.findViewById(R.id.msg_item_tv_wallet_title);
        msg_item_tv_wallet_question = itemView.findViewById(R.id.msg_item_tv_wallet_question);
        msg_item_iv_currency_name = itemView.findViewById(R.id.msg_item_iv_currency_name);
        msg_item_tv_money = itemView.findViewById(R.id.msg_item_tv_money);
        msg_item_tv_money_label = itemView.findViewById(R.id.msg_item_tv_money_label);
        msg_item_tv_type_label = itemView.findViewById(R.id.msg_item_tv_recipient_label);
        msg_item_tv_type_value = itemView.findViewById(R.id.msg_item_tv_recipient_name);
        msg_item_tv_state_label = itemView.findViewById(R.id.msg_item_tv_state_label);
        msg_item_tv_state_value = itemView.findViewById(R.id.msg_item_tv_state);
        msg_item_view_line = itemView.findViewById(R.id.msg_item_view_line);
        msg_item_tv_confirm = itemView.findViewById(R.id.msg_item_tv_confirm);

    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        //获取公用交易账单参数，头像、标题、币种、金额
        ImageUtils.loadImageWithDefault(msg_item_iv_wallet_icon, message.getMsgJson().getWalletIcon());
        msg_item_tv_wallet_title.setText(message.getMsgJson().getWalletTitle());
        // Defaults for a plain bill: the payment caption, getMoney() and the recipient name, which
        // the branches below may override.
        String moneyLable = StringUtils2.getString(R.string.chat_txt_wallet_item_amount_payment);
        String money = message.getMsgJson().getMoney();
        String typeLabel = StringUtils2.getString(R.string.chat_txt_wallet_item_type_label_recipient);
        String typeValue = message.getMsgJson().getRecipientName();

        // Reset to VISIBLE on each bind because holders are recycled: a holder last bound to a
        // type 200 message would otherwise keep its label, divider and detail link hidden.
        msg_item_tv_money_label.setVisibility(View.VISIBLE);
        msg_item_view_line.setVisibility(View.VISIBLE);
        msg_item_tv_confirm.setVisibility(View.VISIBLE);

        //如果是加载Online Wallet，底部加载金额拿balance，交易对象类型只有一种“Online Wallet”，不再显示金额字样，也不能跳转交易详情
        if (message.getType() == 200) {
            // An empty caption, together with the GONE below, removes the amount label; the amount
            // comes from the balance and the counterparty from the balance account instead of the
            // recipient.
            moneyLable = "";
            money = message.getMsgJson().getBalance();
            typeLabel = StringUtils2.getString(R.string.chat_txt_wallet_item_type_label_wallet);
            typeValue = message.getMsgJson().getBalanceAccount();

            msg_item_tv_money_label.setVisibility(View.GONE);
            // INVISIBLE keeps the divider's space in the layout, while GONE on the label and the
            // link collapses them.
            msg_item_view_line.setVisibility(View.INVISIBLE);
            msg_item_tv_confirm.setVisibility(View.GONE);
        } else {
            //转账对象需要区分发起方名字
            if (message.getType() == 204) {
                // Only transfer type 2 switches to the initiator label; any other transfer type
                // keeps the recipient label set above.
                if (message.getMsgJson().getTransferType() == 2) {
                    typeLabel = StringUtils2.getString(R.string.chat_txt_wallet_item_type_label_initator);
                }
            } else if (message.getType() == 205) {
                // Types 205 and 206 share the account label and differ only in the amount caption;
                // for 206 the repay caption is shown, while the amount still comes from
                // getMoney().
                typeLabel = StringUtils2.getString(R.string.chat_txt_wallet_item_type_label_ecocash_account);
                moneyLable = StringUtils2.getString(R.string.chat_txt_wallet_item_amount_rloan);
            } else if (message.getType() == 206) {
                typeLabel = StringUtils2.getString(R.string.chat_txt_wallet_item_type_label_ecocash_account);
                moneyLable = StringUtils2.getString(R.string.chat_txt_wallet_item_amount_repay);
            }
        }
        // From here on, the values chosen above are written out, so every view gets a value on
        // each bind whatever the type.
        msg_item_tv_money_label.setText(moneyLable);
        msg_item_tv_money.setText(money);
        msg_item_iv_currency_name.setText(message.getMsgJson().getCurrencyName());
        // Corner radius 5 is passed with the message's currency color to build the background.
        msg_item_iv_currency_name.setBackground(GradientUtil.createRoundedBackground(mContext, message.getMsgJson().getCurrencyColor(), 5));
        msg_item_tv_type_label.setText(typeLabel);
        msg_item_tv_type_value.setText(typeValue);

        msg_item_tv_state_label.setText(StringUtils2.getString(R.string.chat_txt_wallet_item_status));
        // PayStatusLabels maps the raw pay state to its display text.
        msg_item_tv_state_value.setText(PayStatusLabels.getLabel(message.getMsgJson().getPayState()));

        // Listeners are reassigned on each bind so the lambdas capture the current message, not
        // one from an earlier bind of this recycled holder.
        msg_item_tv_wallet_question.setOnClickListener(view -> {
            FeedBackActivity.openInfoPage(mContext, 1, message.getMsgJson().getPayOrderId());
        });

        msg_item_tv_confirm.setOnClickListener(view -> {
            // The pay order id is substituted into the format string held in
            // AppConfig.defaultAvatarUrl; the page opens with an empty title and uid/RSA token
            // cookie support turned on.
            String url = String.format(AppConfig.defaultAvatarUrl, message.getMsgJson().getPayOrderId());
            InnerWebViewActivity.launch(mContext, WebParamsBuilder.getInstance()
                    .setLoadUrl(url)
                    .setTitle("")
                    .setSupportUidAndRSATokenCookie(true));
        });

        msg_item_ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        msg_item_ll.setOnLongClickListener(view -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(view, message);
            }
            // Returning true consumes the long press even when no listener is set, so no click is
            // fired after it.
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
