package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.R;

/**
 * Shares text or a link through the system share sheet.
 */
public class ShareUtil {

    /** Opens the share sheet with the text; the title is the sheet title (default when empty). */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        Intent chooser = Intent.createChooser(intent,
                StringUtils2.isEmpty(title) ? context.getString(R.string.util_share_title) : title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void share(Context context, String title, String text) {
        shareText(context, title, text);
    }

    public static void shareUrl(Context context, String title, String url) {
        shareText(context, title, url);
    }
}
