/*
 * Sends a chat message's local file, or any file path, to the system share sheet. shareMessage
 * picks a MIME type from the message type and passes the message's local path to shareFile.
 * shareFile builds an ACTION_SEND intent with the file URI and wraps it in a chooser.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessage;

import java.io.File;

public class FileShare {

    public static void shareMessage(Context context, MyMessage msg) {
        String fileType = "*/*";
        if (msg.getMsgType() == 2) {
            fileType = "image/*";
        } else if (msg.getMsgType() == 4) {
            fileType = "video/*";
        } else if (msg.getMsgType() == 5) {
            fileType = "*/*";
        }
        shareFile(context, msg.getMyMessageJson().getLocal_url(), fileType);
    }

    public static void shareFile(Context context, String filePath, String fileType) {
        // An empty path, or a file that no longer exists on disk, returns silently with no chooser
        // shown.
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        if (!file.exists()) return;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppConfig.appPackage + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(fileType);
        Intent chooserIntent = Intent.createChooser(shareIntent, StringUtils2.getString(R.string.chat_txt_share_title));
        context.startActivity(chooserIntent);
    }
}
