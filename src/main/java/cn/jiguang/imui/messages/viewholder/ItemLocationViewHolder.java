/*
 * Shows a location message as an image over an optional name and address block. onBind first
 * decides which text lines are visible, then uses that same emptiness check together with the
 * reply flag to choose the image's corner radii. Finally it shows a placeholder while mScroll is
 * true, or otherwise loads the image. For sent messages an existing local file is preferred, while
 * received messages always load from the remote URL. Clicks and long clicks on the image go to
 * inherited listeners.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SuperCircleImageView;

import java.io.File;

public class ItemLocationViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> {

    private SuperCircleImageView mPhotoIv;
    private TextView tv_loc_name;

    private TextView tv_loc_address;
    private LinearLayout ll_loc_address;

    public ItemLocationViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mPhotoIv = (SuperCircleImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo);
        tv_loc_name = (TextView) itemView.findViewById(R.id.tv_loc_name);
        tv_loc_address = (TextView) itemView.findViewById(R.id.tv_loc_address);
        ll_loc_address = (LinearLayout) itemView.findViewById(R.id.ll_loc_address);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        MyMessageJson msgJson = message.getMsgJson();
        boolean poiNameEmp = StringUtils2.isEmpty(msgJson.getPoiName());
        boolean addressEmp = StringUtils2.isEmpty(msgJson.getAddress());
        // The block is hidden only when both poiName and address are empty; otherwise each line is
        // shown or hidden on its own. For example, a name with no address shows just the name
        // line.
        if (poiNameEmp && addressEmp) {
            ll_loc_address.setVisibility(View.GONE);
        } else {
            tv_loc_address.setText(msgJson.getAddress());
            tv_loc_name.setText(msgJson.getPoiName());
            tv_loc_address.setVisibility(addressEmp ? View.GONE : View.VISIBLE);
            tv_loc_name.setVisibility(poiNameEmp ? View.GONE : View.VISIBLE);
            ll_loc_address.setVisibility(View.VISIBLE);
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


        // With no text block the image is the whole bubble: it is rounded on all corners, or
        // square on top when the reply flag is 1. With text below, the bottom corners are square,
        // and a reply also squares the top.
        if (poiNameEmp && addressEmp) {
            if (  message.getMsgJson().getIsReply()==1) {
                mPhotoIv.setTopLeftRadius(0);
                mPhotoIv.setTopRightRadius(0);
                mPhotoIv.setBottomLeftRadius(radius);
                mPhotoIv.setBottomRightRadius(radius);
                mPhotoIv.invalidate();

            } else {
                mPhotoIv.setRadius(radius);
                mPhotoIv.invalidate();
            }
        } else {


            if (  message.getMsgJson().getIsReply()==1) {
                mPhotoIv.setRadius(0);
                mPhotoIv.invalidate();
            } else {
                mPhotoIv.setTopLeftRadius(radius);
                mPhotoIv.setTopRightRadius(radius);
                mPhotoIv.setBottomLeftRadius(0);
                mPhotoIv.setBottomRightRadius(0);
                mPhotoIv.invalidate();
            }
        }

        if (mScroll) {
            mPhotoIv.setImageResource(R.drawable.aurora_picture_not_found);
        } else {
            if (message.isSend()) {
                // The path must be non-empty and the file must still exist on disk; otherwise the
                // remote URL is used.
                boolean local_url = !TextUtils.isEmpty(msgJson.getLocal_url()) && new File(msgJson.getLocal_url()).exists();
                if (local_url) {
                    ImageUtils.loadLocalImage(mPhotoIv, msgJson.getLocal_url());
                } else {
                    ImageUtils.loadImage(mPhotoIv, msgJson.getImg_url());
                }

            } else {
                ImageUtils.loadImage(mPhotoIv, msgJson.getImg_url());
            }
        }
    }
}
