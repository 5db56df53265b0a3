// Stand-in for Aria's DownloadTaskListener (not served): what a registered receiver is told about every task.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.task.ITask;

public interface DownloadTaskListener {
    void onWait(ITask task);

    void onPre(ITask task);

    void onTaskPre(ITask task);

    void onTaskResume(ITask task);

    void onTaskStart(ITask task);

    void onTaskStop(ITask task);

    void onTaskCancel(ITask task);

    void onTaskFail(ITask task, Exception e);

    void onTaskComplete(ITask task);

    void onTaskRunning(ITask task);

    void onNoSupportBreakPoint(ITask task);
}
