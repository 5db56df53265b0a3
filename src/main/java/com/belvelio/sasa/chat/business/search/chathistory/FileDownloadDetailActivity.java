/*
 * Shows one file message from chat history and lets the user download or open it. start() passes
 * the message as the "msg" extra, and initViews reads it back, fills the sender, date, file name,
 * size and icon, then listens on LiveBus for download updates of the same message id to swap
 * between the progress view and the button. The message field is replaced by each update, so
 * onClick decides from the latest downloaded byte count whether to start DownLoadEngine or open
 * the local file.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.view.DownloadProgressView;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.FileUriUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

/**
 * 聊天历史文件下载详情页
 */

public class FileDownloadDetailActivity extends BaseActivity {

    /**
     * 启动聊天历史文件下载详情页
     *
     * @param activity 上下文
     * @param msg      详情文件消息
     */
    public static final void start(Activity activity, MyMessage msg) {
        // Read back in initViews with getSerializableExtra under the same "msg" key.
        activity.startActivity(new Intent(activity, FileDownloadDetailActivity.class)
                .putExtra("msg", msg));
    }

    private CircleImageView avatarView;
    private ImageView fileTypeIcon;
    private TextView fromText;
    private TextView timeText;
    private TextView fileNameText;
    private TextView fileSizeText;
    private TextView downloadButton;
    private DownloadProgressView progressView;

    /**
     * Replaced by each matching progress update so onClick compares the current downloaded size.
     */
    private MyMessage message;
    /**
     * Formatted total size, kept so progress text can show "downloaded/total" without formatting
     * it again.
     */
    private String totalSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download_detail);
        initViews();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.common_ctrl_detail));
        // Without the extra the screen closes before any view is looked up.
        message = (MyMessage) getIntent().getSerializableExtra("msg");
        if (message == null) {
            finish();
            return;
        }
        avatarView = findViewById(R.id.iv_img);
        fileTypeIcon = findViewById(R.id.iv_file_type);
        fromText = findViewById(R.id.tv_from);
        timeText = findViewById(R.id.tv_time);
        fileNameText = findViewById(R.id.tv_file_name);
        fileSizeText = findViewById(R.id.tv_file_size);
        progressView = findViewById(R.id.download_progress);
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(this);

        // The progress view's total comes from message.getFileSize(), while the size text and the
        // progress checks use the JSON size.
        progressView.setTotalSize(message.getFileSize());

        ImageUtils.loadAvatar(avatarView, message.getTargetId(), message.getTargetImage());
        fromText.setText(message.getTargetName());
        timeText.setText(TimeUtil.formatWithSuffix(message.getServerTime(), "yyyy/MM/dd"));

        final MyMessageJson json = message.getMsgJson();
        fileNameText.setText(json.getText());
        fileSizeText.setText(totalSizeText = FileUtils2.formatFileSize(json.getSize()));
        fileTypeIcon.setImageResource(FileUtils2.getFileIconRes(json.getFile_url()));

        // 监听下载进度更新
        LiveBus.getInstance().with(LiveBusKey.CHAT_DOWNLOAD_MESSAGE_SUCCESS_UPDATE_ITEM, MyMessage.class)
                .observe(this, new Observer<MyMessage>() {
                    @Override
                    public void onChanged(@Nullable MyMessage msg) {
                        onProgressUpdate(msg);
                    }

                    // Updates for other messages are ignored by comparing msgId. Below the JSON
                    // size, for example 512 of 2048, the button hides and the progress and
                    // "512-formatted/total" text show; at or above it the progress hides and the
                    // button switches to the open label. The observer is tied to this activity's
                    // lifecycle.
                    public void onProgressUpdate(@Nullable MyMessage msg) {
                        // 更新进度
                        if ((msg != null) && msg.getMsgId().equals(message.getMsgId())) {
                            message = msg;
                            final MyMessageJson update = msg.getMsgJson();
                            if (update.getFile_update() < update.getSize()) {
                                downloadButton.setVisibility(View.GONE);
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setProgress(update.getFile_update());
                                fileSizeText.setText(FileUtils2.formatFileSize(update.getFile_update()) + "/" + totalSizeText);
                            } else {
                                progressView.setVisibility(View.GONE);
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setText(StringUtils2.getString(R.string.common_ctrl_open));
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.download) {
            // The same downloaded-versus-size check as the progress handler: below the size, a
            // download starts; otherwise the file at local_url is opened with an intent built by
            // FileUriUtils.
            if (message.getMsgJson().getFile_update()<message.getMsgJson().getSize()) {
                // 开始下载
                DownLoadEngine.getInstance().doExecutor(message,true);
            } else {
                // 打开文件
                startActivity(FileUriUtils.getOpenFileIntent(message.getMyMessageJson().getLocal_url()));
            }
        }
    }
}
