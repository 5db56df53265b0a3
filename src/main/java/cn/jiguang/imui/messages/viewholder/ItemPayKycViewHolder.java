/*
 * Shows a KYC notice message as two text lines, the payload's wallet title as heading and its text
 * description as body, both set again on each bind.
 */
package cn.jiguang.imui.messages.viewholder;

import android.view.View;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.db.model.IMessage;

public class ItemPayKycViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    private final TextView mTvKycTitle;
    private final TextView mTvKyc;

    public ItemPayKycViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        mIsSender = isSender;

        mTvKycTitle = itemView.findViewById(R.id.msg_item_tv_kyc_title);
        mTvKyc = itemView.findViewById(R.id.msg_item_tv_kyc);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        // The heading reads the same wallet title field that the bill card uses for its header.
        mTvKycTitle.setText(message.getMsgJson().getWalletTitle());
        mTvKyc.setText(message.getMsgJson().getTextMessageDesc());
    }

}
