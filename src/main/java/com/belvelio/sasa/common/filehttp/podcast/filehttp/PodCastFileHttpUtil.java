/*
 * Static entry points that build a podcast upload manager, start it, and return it right away so
 * the caller keeps a handle, such as the image manager's stop(). A call from the main thread moves
 * executeDownload onto an RxJava io thread; from any other thread it runs inline.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PodCastFileHttpUtil {
    /**
     * 上传音频，在主线程调用时切换到后台线程执行
     */
    public static PodCastMultiPartUploadManager uploadAudio(File uploadFile, long duration, PodCastFileUploadCallback callback) {
        final PodCastMultiPartUploadManager multiPartUploadManager = new PodCastMultiPartUploadManager(uploadFile, duration, callback);
        // Off the main thread, the upload runs on the calling thread. On the main thread, it runs
        // on Schedulers.io().
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            multiPartUploadManager.executeDownload();
        } else {
            // The emitter is never used: the Observable only serves to run executeDownload on
            // Schedulers.io(), and subscribe() starts it.
            Observable.create(emitter -> multiPartUploadManager.executeDownload())
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
        return multiPartUploadManager;
    }


    /**
     * 上传图片，在主线程调用时切换到后台线程执行
     */
    public static PodCastImageUploadManager uploadImage(File uploadFile, int type, PodCastFileUploadCallback callback) {
        final PodCastImageUploadManager multiPartUploadManager = new PodCastImageUploadManager(uploadFile, type, callback);
        // The same thread rule as uploadAudio applies; on a worker thread this method returns only
        // after executeDownload returns.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            multiPartUploadManager.executeDownload();
        } else {
            Observable.create(emitter -> multiPartUploadManager.executeDownload())
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
        return multiPartUploadManager;
    }


}
