// Stand-in for Aria's DownloadEntity (not served): one download as stored in the task table.
// States as Aria's: 0 fail, 1 complete, 2 stopped, 3 waiting, 4 running, 5 pre, 6 post-pre, 7 cancelled.
package com.arialyy.aria.core.download;

public class DownloadEntity {
    public static final int STATE_FAIL = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_WAIT = 3;
    public static final int STATE_RUNNING = 4;
    public static final int STATE_PRE = 5;
    public static final int STATE_CANCEL = 7;

    long id = -1;
    String url;
    String realUrl;
    String filePath;
    int state = STATE_WAIT;
    long currentProgress;
    long fileSize;
    int percent;
    String str;
    String headers;
    boolean m3u8;
    boolean complete;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRealUrl() {
        return realUrl != null ? realUrl : url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isComplete() {
        return complete;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getPercent() {
        return percent;
    }

    /** The extend field. */
    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    /** Stores this entity (a new row when it has none yet). */
    public void save() {
        TaskStore.get().save(this);
    }
}
