/*
 * Starts a watch video or image upload by building an upload manager and calling its
 * executeDownload. The call runs inline when already off the main thread; otherwise it runs on the
 * RxJava io scheduler, so hashing, file reads and request setup stay off the UI thread. The
 * manager is returned at once so the caller can stop it later, even if the upload has not started
 * yet.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.os.Looper;

import com.belvelio.sasa.common.filehttp.FileUploadCallback;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;

public class WatchFileHttpUtil {
    public static WatchMultiPartUploadManager uploadVideo(File f, FileUploadCallback fileUploadCallback,int screenWide,int screenHigh){
        WatchMultiPartUploadManager uploadManager =new WatchMultiPartUploadManager(f,fileUploadCallback,screenWide,screenHigh);
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            uploadManager.executeDownload();
        } else {
            // 在主线程时切到子线程执行上传
            Observable.create(emitter -> {
                uploadManager.executeDownload();
            }).subscribeOn(Schedulers.io()).subscribe();
        }
        return uploadManager;
    }

    public static WatchImageUploadManager uploadImage(File f, FileUploadCallback fileUploadCallback){
        WatchImageUploadManager iotPushMultiPart =new WatchImageUploadManager(f,fileUploadCallback);
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            iotPushMultiPart.executeDownload();
        } else {
            // 在主线程时切到子线程执行上传
            Observable.create(emitter -> {
                iotPushMultiPart.executeDownload();
            }).subscribeOn(Schedulers.io()).subscribe();
        }
        return iotPushMultiPart;
    }
}
