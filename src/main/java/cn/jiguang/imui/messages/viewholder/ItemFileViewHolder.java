/*
 * Displays a file message card. onBind sets an icon chosen by file extension, the name and the
 * transfer progress, then may start an automatic download and picks the bubble. Sent messages take
 * the icon from the local path, and received ones from the remote file URL. setProgress can be
 * called again as a transfer advances to refresh the bar and the size text.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;

public class ItemFileViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

    private ImageView fileType;
    private TextView fileName;
    private TextView fileLength;
    private ProgressBar fileUpdate;

    public ItemFileViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        this.fileType = itemView.findViewById(R.id.aurora_iv_msgitem_user_card_avatar);
        this.fileName = itemView.findViewById(R.id.aurora_iv_msgitem_user_card_name);
        this.fileUpdate = itemView.findViewById(R.id.progress_bar);
        this.fileLength = itemView.findViewById(R.id.aurora_iv_msgitem_user_card_id);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        fileType.setImageResource(getFileIconByPath(message.isSend() ? message.getMsgJson().getLocal_url() : message.getMsgJson().getFile_url()));
        fileName.setText(message.getText());
        setProgress(message);
        String localUrl = message.getMsgJson().getLocal_url();
        // 消息接收成功后, 判断是否允许自动下载文件
        if (!mScroll && (TextUtils.isEmpty(localUrl) || !FileUtils2.fileExists(localUrl))) {
            boolean agreeDown = false;
            int authorityValue = UserAuthoritySp.getInstance().getAuthorityValue(16);
            if (authorityValue > 0) {
                // 允许自动下载文件
                agreeDown = true;
                int networkType = DeviceUtils.getNetworkType(mContext);
                if (networkType == 0) {
                    agreeDown = false;
                } else if (authorityValue == 1) {
                    // 仅允许Wi-Fi下载
                    if (networkType == 2) {
                        // 流量网络
                        agreeDown = false;
                    }
                }
            }
            if (agreeDown) {
                // 下载接收在文件
                DownLoadEngine.getInstance().doExecutor((MyMessage) message, false);
            }
        }

        // 已回复
        if (message.getMsgJson().getIsReply() == 1) {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_card_bubble_send_2 : R.drawable.aurora_card_bubble_receive_2);
        } else {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_card_bubble_send : R.drawable.aurora_card_bubble_receive);
        }
    }

    /**
     * The bar shows while progress is below fileSize. Otherwise it is hidden and only the total
     * size is shown, which also covers a size of 0 with progress 0.
     */
    public void setProgress(MESSAGE message) {
        // The progress is narrowed to int before the comparison, the scaling and the formatting.
        int progress = (int) message.getProgress();
        long fileSize = message.getFileSize();
        if (progress < fileSize) {
            fileUpdate.setVisibility(View.VISIBLE);
            // Sizes above 100 KiB are scaled to KiB for both the maximum and the progress.
            // Example: a fileSize of 204800 gives a max of 200, and a progress of 102400 gives
            // 100. A fileSize of 50000 stays in bytes with a max of 50000.
            fileUpdate.setMax((int) (fileSize > 100 * 1024 ? fileSize / 1024 : fileSize));
            fileUpdate.setProgress(fileSize > 100 * 1024 ? progress / 1024 : progress);
            fileLength.setText(FileUtils2.formatFileSize(progress) + "/" + FileUtils2.formatFileSize(fileSize));
        } else {
            fileUpdate.setVisibility(View.INVISIBLE);
            fileLength.setText(FileUtils2.formatFileSize(fileSize));
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }

    private Spannable getFormatSpan(String format) {
        SpannableString spannableString = new SpannableString(format);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main));
        // Colours the text from the first "|" to the end with color_main.
        spannableString.setSpan(span, format.indexOf("|"), format.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Matches the suffix of the lowercased path, so "Report.PDF" gets the pdf icon. A null or
     * empty path, or an unlisted extension, gets the generic other-file icon.
     */
    private int getFileIconByPath(String path) {
        String fileUrl = TextUtils.isEmpty(path) ? "" : path.toLowerCase();
        int iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_other;
        if (fileUrl.endsWith(".txt")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_txt;
        } else if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_word;
        } else if (fileUrl.endsWith(".xls") || fileUrl.endsWith(".xlsx")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_excel;
        } else if (fileUrl.endsWith(".ppt") || fileUrl.endsWith(".pptx")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_ppt;
        } else if (fileUrl.endsWith(".pdf")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_pdf;
        } else if (fileUrl.endsWith(".zip") || fileUrl.endsWith(".rar")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_zip;
        } else if (fileUrl.endsWith(".mp3") || fileUrl.endsWith(".wav") || fileUrl.endsWith(".amr")) {
            iconResId = com.belvelio.sasa.common.R.drawable.chat_icon_send_file_music;
        }
        return iconResId;
    }
}
