package com.belvelio.sasa.common.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;

import java.io.File;

/**
 * Content URIs of app files (through the app's FileProvider) and intents that open them in
 * another app.
 */
public class FileUriUtils {

    public static Uri getUri(File file) {
        return FileProvider.getUriForFile(BaseApplication.getInstance(), AppConfig.appPackage + ".provider", file);
    }

    /** A VIEW intent for the file with its MIME type, readable by the receiving app. */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String ext = FileUtils2.getFileExtension(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getOpenIntent(String path) {
        return getOpenFileIntent(path);
    }

    public static Intent getFileUri(String path) {
        return getOpenFileIntent(path);
    }
}
