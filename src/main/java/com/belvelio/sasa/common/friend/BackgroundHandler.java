/*
 * Gives callers a main-thread handler and a handler bound to one background looper thread, and
 * builds both when an instance is constructed. Subclasses reach the two handlers through the
 * protected fields and getWorkHandler.
 */
package com.belvelio.sasa.common.friend;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundHandler {
    protected static BackgroundHandler instance;

    public static BackgroundHandler getInstance() {
        if (instance == null) {
            synchronized (BackgroundHandler.class) {
                if (instance == null)
                    instance = new BackgroundHandler();
            }
        }
        return instance;
    }

    protected Handler mainHandler;
    protected Handler workHandler;
    protected HandlerThread workThread;

    public BackgroundHandler() {
        initHandlers();
    }

    private void initHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
        if (workThread == null) {
            workThread = new HandlerThread("BaseWorkThread");//工作线程创建
            workThread.start();//启动工作线程
        }
        final HandlerThread workThreadLocal = workThread;
        if (workThreadLocal != null && !workThreadLocal.isAlive()) {
            workThread.start();
        }
        // getLooper blocks until the started thread has prepared its looper, so the work handler
        // is usable as soon as this returns.
        workHandler = new Handler(workThread.getLooper());//创建工作线程的工作handler
    }

    public Handler getWorkHandler() {
        // Rebuilds both handlers when the work handler is missing; otherwise it returns the
        // existing one.
        if (workHandler == null) {
            synchronized (BackgroundHandler.class) {
                if (workHandler == null) {
                    initHandlers();
                }
            }
        }
        return workHandler;
    }
}
