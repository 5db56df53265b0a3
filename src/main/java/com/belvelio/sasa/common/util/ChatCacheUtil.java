package com.belvelio.sasa.common.util;

import android.content.Context;

/**
 * Cached copies of chat files; dropped when a chat history is cleared.
 */
public class ChatCacheUtil {

    private static final ChatCacheUtil instance = new ChatCacheUtil();

    public static ChatCacheUtil getInstance() {
        return instance;
    }

    /** Deletes the cached chat files, so cleared messages leave nothing behind. */
    public void refresh(Context context) {
        FileUtils2.deleteDir(FileUtils2.getFileCacheDir());
    }
}
