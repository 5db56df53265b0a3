/*
 * Shows a video message as a sized cover image with a download view, a duration and a file size.
 * When the video file exists locally, the cover loads from it. Otherwise the cover loads from the
 * image URL, and while the list is not scrolling a download may start, depending on the user's
 * auto-download setting and the network type. setProgress fills the download view from the JSON
 * total size and downloaded amount, and a tap on that view goes to the message click listener.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.SuperCircleImageView;
import com.belvelio.sasa.common.view.VideoDownloadView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 描述:视频item
 */
public class ItemVideoViewHolder<Message extends IMessage> extends BaseMessageViewHolder<Message>
        implements MsgListAdapter.DefaultMessageViewHolder {

    private final TextView mTvDuration;
    private SuperCircleImageView mPhotoIv;

    private VideoDownloadView vdv;

    /**
     * Upper bounds for the cover, read from dimension resources and passed to getImageWH on each
     * bind.
     */
    private int maxWidth;
    private int maxHeight;

    public ItemVideoViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        mIsSender = isSender;
        mPhotoIv = itemView.findViewById(R.id.aurora_iv_msgitem_cover);
        vdv = itemView.findViewById(R.id.vdv);
        mTvDuration = itemView.findViewById(R.id.aurora_tv_duration);

        maxWidth = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width);
        maxHeight  = mPhotoIv.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_height_image);

    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);
        MyMessageJson json = message.getMsgJson();
        // getImageWH is called with the message JSON, type and both bounds; its two results set
        // the cover's layout size.
        int[] size = getImageWH(json, message.getType(), maxWidth, maxHeight);
        int width = size[0];
        int height = size[1];

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        mPhotoIv.setLayoutParams(params);

        // Reply messages round only the bottom corners; all others round every corner by radius.
        if (message.getMsgJson().getIsReply() == 1) {
            mPhotoIv.setTopLeftRadius(0.0f);
            mPhotoIv.setTopRightRadius(0.0f);
            mPhotoIv.setBottomLeftRadius(radius);
            mPhotoIv.setBottomRightRadius(radius);
        } else {
            mPhotoIv.setRadius(radius);
        }


        String localUrl = json.getLocal_url();
        // A non-empty local path whose file exists counts as downloaded; only then does the cover
        // load from disk.
        if (!TextUtils.isEmpty(localUrl) && FileUtils2.fileExists(localUrl)) {
            ImageUtils.loadGif(mPhotoIv, localUrl);
        } else {
            ImageUtils.loadPlaceholderSized(mPhotoIv, json.getImg_url(), width, height);
            // 判断是否需要自动下载
            if (!mScroll && (TextUtils.isEmpty(localUrl) || !FileUtils2.fileExists(localUrl))) {
                //下载权限
                int authorityValue = UserAuthoritySp.getInstance().getAuthorityValue(14);
                // A value of 0 or less means no auto-download. The network checks below skip only
                // the download for this bind.
                if (authorityValue > 0) {
                    //获取网络状态
                    int networkType = DeviceUtils.getNetworkType(mContext);
                    // A download starts unless networkType is 0, or the setting is 1 and
                    // networkType is 2; e.g. setting 2 on networkType 2 still downloads.
                    if (networkType != 0 && !(authorityValue == 1 && networkType == 2)) {
                        DownLoadEngine.getInstance().doExecutor(((MyMessage)message),false);
                    }
                }
            }
        }

        // Runs on both branches, so the progress view matches the JSON on each bind.
        setProgress(message);

        vdv.setOnClickListener(v -> mMsgClickListener.onMessageClick(message));

        long duration = message.getDuration();
        // A zero duration is shown as 00:01 rather than 00:00.
        if (duration == 0) {
            duration = 1;
        }
        // E.g. 125 seconds gives minute 2 and second 125 - 120 = 5, shown as 02:05; minutes are
        // not split into hours, so 3600 seconds reads 60:00.
        long minute = TimeUnit.SECONDS.toMinutes(duration);
        long second = TimeUnit.SECONDS.toSeconds(duration) - minute * 60;
        String durationStr = String.format(Locale.CHINA, "%02d:%02d", minute, second);
        Log.d("ItemVideoViewHolder", "duration: " + message.getDuration() + " durationStr " + durationStr);
        long fileSize = message.getFileSize();
        // The file size follows a bar only when it is greater than zero.
        mTvDuration.setText(durationStr + (fileSize > 0 ? " | " + FileUtils2.formatFileSize(fileSize) : ""));

        mPhotoIv.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message);
            }
            return true;
        });
    }

    public void setProgress(Message message) {
        MyMessageJson json = message.getMsgJson();
        vdv.setTotalSize(json.getSize());
        // With no local path, progress is the downloaded amount; with a path, progress equals the
        // total size, so the bar shows full.
        if (TextUtils.isEmpty(json.getLocal_url())) {
            vdv.setProgress(json.getFile_update());
        } else {
            vdv.setProgress(json.getSize());
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
