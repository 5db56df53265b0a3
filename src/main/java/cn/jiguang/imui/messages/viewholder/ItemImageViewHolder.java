/*
 * Shows an image message in a rounded chat bubble. onBind sizes the view with getImageWH against
 * the bubble's maximum dimensions and picks the corner radii from the reply flag. Unless mScroll
 * is true, it then loads a local file or a resized remote image, and it may queue the message for
 * background download through DownLoadEngine. Clicks and long clicks go to inherited listeners.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.SuperCircleImageView;

public class ItemImageViewHolder<MESSAGE extends IMessage>
    extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    private SuperCircleImageView mPhotoIv;
    private int maxWidth;
    private int maxHeight;

    public ItemImageViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mPhotoIv = (SuperCircleImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo);
        maxWidth = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width);
        maxHeight = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_height_image);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        MyMessageJson msgJson = message.getMsgJson();
        int[] wh = getImageWH(msgJson, message.getType(), maxWidth, maxHeight);
        int w = wh[0];
        int h = wh[1];
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        mPhotoIv.setLayoutParams(lp);


        // When the reply flag is 1, the top corners are square and only the bottom ones use the
        // inherited radius; otherwise all four corners are rounded.
        if (  message.getMsgJson().getIsReply()==1) {
            mPhotoIv.setTopLeftRadius(0);
            mPhotoIv.setTopRightRadius(0);
            mPhotoIv.setBottomLeftRadius(radius);
            mPhotoIv.setBottomRightRadius(radius);

        } else {
            mPhotoIv.setRadius(radius);
        }

        if (mScroll) {
            mPhotoIv.setImageResource(R.drawable.aurora_picture_not_found);
        } else {


            String local_url = message.getMsgJson().getLocal_url();
            if (!TextUtils.isEmpty(local_url)) {
                ImageUtils.loadLocalImage(mPhotoIv, local_url);
            } else {

                // h is rescaled from the original image's aspect ratio for the loader only; the
                // layout params set above keep the earlier height. For example, an 800x600
                // original with w 200 gives scale 4.0 and h 150. A stored width of 0 skips this
                // step and keeps h.
                if (msgJson.getW() != 0) {
                    float scale = msgJson.getW() / (w * 1.0f);
                    h = (int) (msgJson.getH() / scale);
                }
                ImageUtils.loadResizedImage(mPhotoIv, message.getMsgJson().getImg_url(), w, h);

                //自动下载图片处理
                int autoDown = UserAuthoritySp.getInstance().getAuthorityValue(13);
                // Downloads only when the authority value is positive, the network type is not 0,
                // and the pair is not authority 1 with network type 2. For example, authority 2 on
                // type 2 downloads, while authority 1 on type 2 does not.
                if (autoDown > 0) {
                    int downNetworkType = DeviceUtils.getNetworkType(mContext);
                    if (downNetworkType != 0 && !(autoDown == 1 && downNetworkType == 2)) {
                        // The cast requires the message to be a MyMessage, or a ClassCastException
                        // is thrown here.
                        DownLoadEngine.getInstance().doExecutor((MyMessage) message, false);
                    }
                }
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
            return true;
        });
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
