/*
 * Creates a LiveImageUploadManager and starts its upload on the calling thread, or on an io thread
 * when called on the main thread, then returns the manager so the caller can stop() it.
 */
package com.belvelio.sasa.common.filehttp.live;

import android.os.Looper;

import com.belvelio.sasa.common.filehttp.FileUploadCallback;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;

public class LiveFileHttpUtil {

    /**
     * 上传图片，在主线程调用时切到子线程执行
     */
    public static LiveImageUploadManager uploadImage(File file, FileUploadCallback callback) {
        LiveImageUploadManager imageUploadManager = new LiveImageUploadManager(file, callback);
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            imageUploadManager.executeDownload();
        } else {
            // The Observable emits nothing; it only runs executeDownload on an io thread.
            Observable.create(e -> imageUploadManager.executeDownload())
                    .subscribeOn(Schedulers.io()) //上游在子线程
                    .subscribe();
        }
        return imageUploadManager;
    }
}
