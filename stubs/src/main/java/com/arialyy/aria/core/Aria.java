// Stand-in for Aria (com.arialyy.aria, not served by Maven Central): a small downloader over
// HttpURLConnection with a SQLite task table.
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    public static DownloadReceiver download(Object obj) {
        AriaManager.getInstance().takeContext(obj);
        return new DownloadReceiver(obj);
    }
}
