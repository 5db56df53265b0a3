// Part of the Aria stand-in: runs at most two downloads at a time, queues the rest, and tells every
// registered DownloadTaskListener about each task on the main thread.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
    static final int EVENT_WAIT = 0;
    static final int EVENT_PRE = 1;
    static final int EVENT_START = 2;
    static final int EVENT_RESUME = 3;
    static final int EVENT_RUNNING = 4;
    static final int EVENT_STOP = 5;
    static final int EVENT_CANCEL = 6;
    static final int EVENT_FAIL = 7;
    static final int EVENT_COMPLETE = 8;
    static final int EVENT_NO_BREAK_POINT = 9;

    private static final int MAX_RUNNING = 2;
    private static TaskScheduler instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DownloadTaskListener> receivers = new ArrayList<>();
    private final Map<Long, DownloadThread> running = new LinkedHashMap<>();
    private final LinkedList<Long> waiting = new LinkedList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized TaskScheduler get() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized void register(Object receiver) {
        if (receiver instanceof DownloadTaskListener && !receivers.contains(receiver)) {
            receivers.add((DownloadTaskListener) receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public synchronized void clearReceivers() {
        receivers.clear();
    }

    synchronized long create(DownloadEntity entity) {
        entity.state = DownloadEntity.STATE_WAIT;
        TaskStore.get().save(entity);
        enqueue(entity, false);
        return entity.id;
    }

    synchronized void resume(long id, boolean retry) {
        if (running.containsKey(id) || waiting.contains(id)) {
            return;
        }
        DownloadEntity entity = TaskStore.get().byId(id);
        if (entity == null || (entity.complete && !retry)) {
            return;
        }
        entity.complete = false;
        entity.state = DownloadEntity.STATE_WAIT;
        TaskStore.get().save(entity);
        enqueue(entity, true);
    }

    private void enqueue(DownloadEntity entity, boolean resumed) {
        if (running.size() < MAX_RUNNING) {
            start(entity, resumed);
        } else {
            waiting.add(entity.id);
            dispatch(EVENT_WAIT, entity, null);
        }
    }

    private void start(DownloadEntity entity, boolean resumed) {
        DownloadThread thread = new DownloadThread(this, entity, resumed);
        running.put(entity.id, thread);
        pool.execute(thread);
    }

    synchronized void stop(long id) {
        DownloadThread thread = running.get(id);
        if (thread != null) {
            thread.requestStop(false, false);
            return;
        }
        DownloadEntity entity = TaskStore.get().byId(id);
        if (entity != null && waiting.remove(id)) {
            entity.state = DownloadEntity.STATE_STOP;
            TaskStore.get().save(entity);
            dispatch(EVENT_STOP, entity, null);
        }
    }

    synchronized void cancel(long id, boolean removeFile) {
        DownloadThread thread = running.get(id);
        if (thread != null) {
            thread.requestStop(true, removeFile);
            return;
        }
        waiting.remove(id);
        DownloadEntity entity = TaskStore.get().byId(id);
        if (entity != null) {
            removed(entity, removeFile);
        }
    }

    synchronized void stopAll() {
        for (Long id : new ArrayList<>(waiting)) {
            stop(id);
        }
        for (DownloadThread thread : running.values()) {
            thread.requestStop(false, false);
        }
    }

    synchronized List<DownloadEntity> runningEntities() {
        List<DownloadEntity> list = new ArrayList<>();
        for (DownloadThread thread : running.values()) {
            list.add(thread.entity);
        }
        return list;
    }

    /** Called by a DownloadThread when it ends, whatever the outcome. */
    synchronized void finished(DownloadThread thread) {
        running.remove(thread.entity.id);
        while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
            DownloadEntity next = TaskStore.get().byId(waiting.poll());
            if (next != null) {
                start(next, false);
            }
        }
    }

    void removed(DownloadEntity entity, boolean removeFile) {
        TaskStore.get().delete(entity.id);
        if (removeFile && entity.filePath != null) {
            File file = new File(entity.filePath);
            file.delete();
            DownloadThread.deleteDir(new File(entity.filePath + "_ts"));
        }
        entity.state = DownloadEntity.STATE_CANCEL;
        dispatch(EVENT_CANCEL, entity, null);
    }

    void dispatch(int event, DownloadEntity entity, Exception e) {
        final DownloadTask task = new DownloadTask(entity);
        main.post(() -> {
            List<DownloadTaskListener> targets;
            synchronized (this) {
                targets = new ArrayList<>(receivers);
            }
            for (DownloadTaskListener l : targets) {
                switch (event) {
                    case EVENT_WAIT:
                        l.onWait(task);
                        break;
                    case EVENT_PRE:
                        l.onPre(task);
                        l.onTaskPre(task);
                        break;
                    case EVENT_START:
                        l.onTaskStart(task);
                        break;
                    case EVENT_RESUME:
                        l.onTaskResume(task);
                        break;
                    case EVENT_RUNNING:
                        l.onTaskRunning(task);
                        break;
                    case EVENT_STOP:
                        l.onTaskStop(task);
                        break;
                    case EVENT_CANCEL:
                        l.onTaskCancel(task);
                        break;
                    case EVENT_FAIL:
                        l.onTaskFail(task, e);
                        break;
                    case EVENT_COMPLETE:
                        l.onTaskComplete(task);
                        break;
                    case EVENT_NO_BREAK_POINT:
                        l.onNoSupportBreakPoint(task);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
