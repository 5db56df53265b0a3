// Stand-in for the app's uCrop fork's BitmapTaskExecutor (not served): one shared pool for bitmap work.
package com.yalantis.ucrop.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapTaskExecutor {
    private static final BitmapTaskExecutor INSTANCE = new BitmapTaskExecutor();
    private final ExecutorService executor = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));

    public static BitmapTaskExecutor getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
