/*
 * Shows a forwarded moment as a card: the author's avatar and name, a fixed status label, a
 * preview image chosen by moment type, and a preview text. Image, video and location moments load
 * their image URL at a fixed 100 by 100 size, and live moments load it as a GIF. The other known
 * types show a built-in drawable. The card background depends on both the reply flag and whether
 * the message was sent.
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
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;

public class ItemMomentViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_moment;
    private ImageView iv_moment;
    private View ll_moment_image;
    private ImageView iv_video_icon;


    public ItemMomentViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        iv_img = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_user_card_avatar);
        tv_name = (TextView) itemView.findViewById(R.id.aurora_iv_msgitem_user_card_name);
        tv_status = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_card_type_name);


        ll_moment_image = itemView.findViewById(R.id.ll_moment_image);
        iv_video_icon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
        iv_moment = (ImageView) itemView.findViewById(R.id.iv_moment_image);
        tv_moment = (TextView) itemView.findViewById(R.id.tv_moment_text);


    }


    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        MyMessageJson msgJson = message.getMsgJson();

        ImageUtils.loadAvatar(iv_img, msgJson.getUser_id(), msgJson.getHead_url());
        // The name line is the moment_forward string followed directly by the author name, with no
        // separator added here.
        tv_name.setText(StringUtils2.getStringRes(R.string.common_txt_msg_type_moment_forward) + msgJson.getName());
        tv_status.setText(StringUtils2.getStringRes(R.string.common_txt_msg_type_moments_code));


        // Both visibilities are reset before the type checks, so a recycled row does not keep the
        // video icon from an earlier moment.
        ll_moment_image.setVisibility(View.VISIBLE);
        iv_video_icon.setVisibility(View.INVISIBLE);
        // moment types: 0 text, 1 image, 2 video, 3 audio, 4 html, 5 live, 6 location
        if (msgJson.getMomentType() == 1 || msgJson.getMomentType() == 2 || msgJson.getMomentType() == 6) {

            if (StringUtils2.isNotEmpty(msgJson.getImg_url())) {
                // Type 2 passes true to loadImageWithSize and is the only one of these three types
                // that shows the video icon.
                ImageLoadHelper.loadImageWithSize(iv_moment, msgJson.getImg_url(), msgJson.getMomentId(), msgJson.getMomentType() == 2, 100, 100);
                iv_video_icon.setVisibility(msgJson.getMomentType() == 2 ? View.VISIBLE : View.INVISIBLE);

            }
        } else if (msgJson.getMomentType() == 4) {
            iv_moment.setImageResource(R.drawable.post_icon_default_html);
        } else if (msgJson.getMomentType() == 3) {
            iv_moment.setImageResource(R.drawable.post_icon_moment_recording);
        } else if (msgJson.getMomentType() == 0) {
            iv_moment.setImageResource(R.drawable.post_icon_moment_text);
        } else if (msgJson.getMomentType() == 5) {
            // Live moments show the video icon and load their image URL through the GIF loader.
            iv_video_icon.setVisibility(View.VISIBLE);
            ImageUtils.loadGifImage(iv_moment, msgJson.getImg_url());

        }
        // The moment's own text wins; only when it is empty is a type label used instead, so an
        // empty-text type 2 moment shows the video string. Type 0 and unknown types keep the empty
        // value.
        String content = msgJson.getMomentText();
        if (StringUtils2.isEmpty(msgJson.getMomentText())) {
            switch (msgJson.getMomentType()) {
                case 1:
                    content = StringUtils2.getStringRes(R.string.common_txt_msg_type_image);
                    break;
                case 2:
                    content = StringUtils2.getStringRes(R.string.common_txt_msg_type_video);
                    break;
                case 4:
                    content = StringUtils2.getStringRes(R.string.common_txt_msg_type_html);
                    break;
                case 3:
                    content = StringUtils2.getStringRes(R.string.common_txt_msg_type_audio);
                    break;
                case 6:
                    content = "[Location]";
                    break;
                case 5:
                    content = "[Live]";
                    break;
            }
        }
        tv_moment.setText(content);


        // A reply flag of 1 selects the _2 variant of the send or receive card bubble.
        if (message.getMsgJson().getIsReply()==1) {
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
