/*
 * Shows a file message's icon, name and size, with a button that hands the file to another app.
 * start writes the message as a Serializable Intent extra, and onCreate reads it back under the
 * same CHAT_MESSAGE key. The open button uses that same message object.
 */
package com.belvelio.sasa.chat.business.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.util.FileUriUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

/**
 * 其他app文件打开的中转界面
 */
public class IntermediaryActivity extends AbsLifecycleActivity<EmptyViewModel> {


    /**
     * Use this rather than building the Intent by hand, since onCreate depends on the CHAT_MESSAGE
     * extra being present.
     */
    public static void start(Context context, MyMessage myMessage) {
        Intent intent = new Intent(context, IntermediaryActivity.class);
        intent.putExtra("CHAT_MESSAGE", myMessage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_intermediary);

        MyMessage myMessage = (MyMessage) getIntent().getSerializableExtra("CHAT_MESSAGE");

        ImageView imageView = findViewById(R.id.im_file_image);
        TextView textView = findViewById(R.id.tv_file_name);
        TextView sizeTextView = findViewById(R.id.tv_file_size);

        findViewById(R.id.tv_open_app).setOnClickListener(v -> openFile(myMessage, v));

        String filePath;
        // Sent messages take the icon from the local path and received ones from the file URL; the
        // path only selects the icon.
        if (myMessage.isSend()) {
            filePath = myMessage.getMsgJson().getLocal_url();
        } else {
            filePath = myMessage.getMsgJson().getFile_url();
        }
        imageView.setImageResource(FileUtils2.getFileIconRes(filePath));
        String name = myMessage.getText();
        String size = FileUtils2.formatFileSize(myMessage.getFileSize());

        textView.setText(name);
        sizeTextView.setText(size);
    }

    private void openFile(MyMessage message, View v) {
        // Any failure while building or starting the open intent, such as no app being able to
        // handle the file, ends in a toast instead of a crash.
        try {
            Intent intent = FileUriUtils.getOpenFileIntent(message.getMyMessageJson().getLocal_url());
            IntermediaryActivity.this.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_ctrl_open_app));
        }
    }
}
