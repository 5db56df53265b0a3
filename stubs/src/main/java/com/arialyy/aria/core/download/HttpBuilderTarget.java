// Stand-in for Aria's HttpBuilderTarget (not served): builds a new download for load(url).
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;

import org.json.JSONObject;

public class HttpBuilderTarget {
    private final DownloadEntity entity = new DownloadEntity();

    HttpBuilderTarget(String url) {
        entity.url = url;
    }

    public HttpBuilderTarget option(HttpOption option) {
        entity.headers = new JSONObject(option.getHeaders()).toString();
        return this;
    }

    public HttpBuilderTarget m3u8VodOption(M3U8VodOption option) {
        entity.m3u8 = true;
        return this;
    }

    public HttpBuilderTarget setFilePath(String filePath) {
        entity.filePath = filePath;
        return this;
    }

    public HttpBuilderTarget setExtendField(String str) {
        entity.str = str;
        return this;
    }

    /** Creates the task and starts it (or queues it behind the running ones); returns its id. */
    public long create() {
        if (entity.filePath == null) {
            throw new IllegalStateException("setFilePath must be called before create");
        }
        return TaskScheduler.get().create(entity);
    }

    /** Same as create(): the task is queued and starts when a slot is free. */
    public long add() {
        return create();
    }
}
