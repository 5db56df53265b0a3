// Stand-in for Aria's HttpNormalTarget (not served): controls an existing download, load(id).
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.download.m3u8.M3U8VodOption;

public class HttpNormalTarget {
    private final long id;
    private String extendField;

    HttpNormalTarget(long id) {
        this.id = id;
    }

    public HttpNormalTarget m3u8VodOption(M3U8VodOption option) {
        return this;
    }

    public HttpNormalTarget setExtendField(String str) {
        extendField = str;
        return this;
    }

    /** Stores the extend field set above. */
    public void save() {
        DownloadEntity entity = TaskStore.get().byId(id);
        if (entity != null) {
            entity.str = extendField;
            TaskStore.get().save(entity);
        }
    }

    public void stop() {
        TaskScheduler.get().stop(id);
    }

    public void resume() {
        TaskScheduler.get().resume(id, false);
    }

    public void reTry() {
        TaskScheduler.get().resume(id, true);
    }

    public void cancel() {
        cancel(false);
    }

    public void cancel(boolean removeFile) {
        TaskScheduler.get().cancel(id, removeFile);
    }
}
