/*
 * Renders a work-order message showing the logged-in user's nickname, the work order's creation
 * time and its title; a null or empty time or title is shown as blank text.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiguang.imui.R;

import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.user.UserCookies;

public class ItemWorkOrderViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

    private final TextView tvTitle;
    private final TextView tvName;
    private final TextView tvTime;


    public ItemWorkOrderViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        this.mIsSender = isSender;
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvName = itemView.findViewById(R.id.tv_name);
        tvTime = itemView.findViewById(R.id.tv_time);
    }

    @Override
    public void onBind(MESSAGE message) {
        // The mark-read icon is tagged with a fresh object before the base bind runs.
        mMarkReadIv.setTag(new Object());
        super.onBind(message);
        // The name comes from the logged-in user's stored info, not from the message.
        String nick = UserCookies.getUserInfo().getNickname();
        tvName.setText(nick);

        String time = message.getMsgJson().getWorkOrderCreateTime();
        // TextUtils.isEmpty covers both null and "", so either case becomes "".
        if (TextUtils.isEmpty(time)){
            time = "";
        }
        tvTime.setText(time);
        String title = message.getMsgJson().getWorkOrderTitle();
        if (TextUtils.isEmpty(title)){
            title="";
        }
        tvTitle.setText(title);

    }

}
