// Stand-in for Aria's DownloadReceiver (not served): Aria.download(obj) returns one.
package com.arialyy.aria.core.download;

import java.util.List;

public class DownloadReceiver {
    private final Object target;

    public DownloadReceiver(Object target) {
        this.target = target;
    }

    /** The target gets every task's events when it is a DownloadTaskListener. */
    public void register() {
        TaskScheduler.get().register(target);
    }

    public void unRegister() {
        TaskScheduler.get().unregister(target);
    }

    public HttpBuilderTarget load(String url) {
        return new HttpBuilderTarget(url);
    }

    public HttpNormalTarget load(long taskId) {
        return new HttpNormalTarget(taskId);
    }

    public DownloadEntity getDownloadEntity(long taskId) {
        return TaskStore.get().byId(taskId);
    }

    public List<DownloadEntity> getDownloadEntity(String url) {
        return TaskStore.get().byUrl(url);
    }

    public DownloadEntity getFirstDownloadEntity(String url) {
        List<DownloadEntity> list = TaskStore.get().byUrl(url);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public boolean taskExists(String url) {
        return !TaskStore.get().byUrl(url).isEmpty();
    }

    /** The tasks downloading now. */
    public List<DownloadEntity> getDRunningTask() {
        return TaskScheduler.get().runningEntities();
    }

    public void stopAllTask() {
        TaskScheduler.get().stopAll();
    }
}
