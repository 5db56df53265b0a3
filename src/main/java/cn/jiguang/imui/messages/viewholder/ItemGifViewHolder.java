/*
 * Shows a GIF message in a chat row. The constructor finds the image view and reads the bubble's
 * maximum width and height in pixels from dimension resources. onBind sizes the view with
 * getImageWH, then shows a placeholder while mScroll is true or otherwise loads the picture. It
 * also forwards clicks and long clicks on the image to listeners inherited from
 * BaseMessageViewHolder.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.ImageUtils;

public class ItemGifViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private ImageView mPhotoIv;
    private int maxWidth;
    private int maxHeight;

    public ItemGifViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mPhotoIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo_gif);
        maxWidth = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width);
        maxHeight = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_height_image);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        int[] wh = getImageWH(message.getMsgJson(), message.getType(), maxWidth, maxHeight);
        int w = wh[0];
        int h = wh[1];
        // A fresh RelativeLayout.LayoutParams carries no layout rules or margins, so any set on
        // this view in XML are replaced on every bind.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        mPhotoIv.setLayoutParams(lp);
        if (mScroll) {
            mPhotoIv.setImageResource(R.drawable.aurora_picture_not_found);
        } else {
            String local_url = message.getMsgJson().getLocal_url();
            // A non-empty local path wins over the remote URL; only the remote case goes through
            // the GIF loader.
            if (!TextUtils.isEmpty(local_url)) {
                ImageUtils.loadLocalImage(mPhotoIv, local_url);
            } else {
                ImageUtils.loadGifImage(mPhotoIv, message.getMsgJson().getImg_url());
            }
        }
        mPhotoIv.setOnClickListener(v -> {
            if (mMsgClickListener != null) {
                mMsgClickListener.onMessageClick(message);
            }
        });
        mPhotoIv.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message);
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // fires after it.
            return true;
        });
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
