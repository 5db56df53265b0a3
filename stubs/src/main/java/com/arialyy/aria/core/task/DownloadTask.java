// Stand-in for Aria's DownloadTask (not served): what listeners get; wraps the task's entity.
package com.arialyy.aria.core.task;

import com.arialyy.aria.core.download.DownloadEntity;

public class DownloadTask implements ITask {
    private final DownloadEntity entity;

    public DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    @Override
    public String getKey() {
        return entity.getUrl();
    }

    @Override
    public int getState() {
        return entity.getState();
    }
}
