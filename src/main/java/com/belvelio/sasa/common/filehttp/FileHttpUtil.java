/*
 * Static helpers that start file transfers. Downloads go through NetworkEngine with an ApiReqImpl
 * built from the URL, after a target File is picked and handed to the callback; uploads are
 * delegated to MultiPartUploadManager. A missing storage permission only posts
 * LiveBusKey.PERMISSION_NO_STORAGE on LiveBus, and the download still proceeds. Uploads are moved
 * off the main thread when called from it.
 */
package com.belvelio.sasa.common.filehttp;

import android.os.Looper;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.filehttp.multiPart.download.MultiPartDownloadManager;
import com.belvelio.sasa.common.filehttp.multiPart.upload.MultiPartUploadManager;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.Call;

/**
 * 文件上传/下载工具
 */
public class FileHttpUtil {

    /**
     * 上传文件
     */
    public final static void uploadFile(File file,
                                        int fileType,
                                        boolean isNeedEncryption,
                                        FileUploadCallback requnsCallback) {
        // The upload always goes through the multipart manager.
        uploadFileMultipart(file, fileType, isNeedEncryption, requnsCallback);
    }

    /**
     * 下载文件
     * @param localFile 要保存的目录
     * @param downUrl  下载地址
     * @param requnsCallback
     * return 返回文件下载的Call对象,参数无效或出错时返回null
     */
    public final static Call downFile(File localFile,
                                                  String downUrl,
                                                  FileDownloadCallback requnsCallback) {
        // Passing an empty name makes the overload below generate one.
        return downFile(localFile, "", downUrl, requnsCallback);
    }

    /**
     * 下载文件
     * @param localFileSavePath 要保存的目录
     * @param downFileName  要保存的文件名,为空时由时间戳和下载地址的后缀生成
     * @param downUrl  下载地址
     * @param requnsCallback
     * return 返回文件下载的Call对象,参数无效或出错时返回null
     */
    public final static Call downFile(File localFileSavePath,
                                                  String downFileName,
                                                  String downUrl,
                                                  FileDownloadCallback requnsCallback) {
        // Returns null without posting anything when the directory, callback or URL is missing.
        if (localFileSavePath == null || requnsCallback == null || TextUtils.isEmpty(downUrl)) return null;
        if (!XXPermissions.isHasPermission(BaseApplication.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            LiveBus.getInstance().post(LiveBusKey.PERMISSION_NO_STORAGE, 0);
        }
        // Any exception while building or starting the request is printed and becomes a null
        // return. For example, a URL shorter than six characters makes the substring below throw.
        try {
            ApiReqImpl apiRequestImpl = new ApiReqImpl(downUrl, 1);
            if (requnsCallback != null) {
                if (StringUtils2.isEmpty(downFileName)) {
                    String type = ".png";
                    if (downUrl.substring(downUrl.length() - 6).lastIndexOf(".") > -1) {
                        type = downUrl.substring(downUrl.lastIndexOf("."));
                    }
                    downFileName = System.currentTimeMillis() + type;
                }
                File file = new File(localFileSavePath, downFileName);
                // The callback must know the destination file before execute is called.
                requnsCallback.setDownloadFile(file);
            }
            return NetworkEngine.getInstance(BaseApplication.getContext()).execute(apiRequestImpl, requnsCallback);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }


    @Deprecated
    private final static Call downFileMultiPart(File localFileSavePath, String fileUrl, FileDownloadCallback requnsCallback) {
        MultiPartDownloadManager downloadManager = new MultiPartDownloadManager(fileUrl, localFileSavePath, requnsCallback);
        return downloadManager.executeDownload();
    }

    public final static void uploadFileMultipart(File file,
                                                 int fileType,
                                                 boolean isNeedEncryption,
                                                 FileUploadCallback requnsCallback) {
        MultiPartUploadManager multiPartUploadManager = new MultiPartUploadManager(file, fileType, isNeedEncryption, requnsCallback);
        // Off the main thread the upload runs synchronously on the caller's thread. From the main
        // thread it is wrapped in an Observable subscribed on the RxJava io scheduler, which never
        // emits and whose subscription is not kept, so this method gives no completion signal.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            multiPartUploadManager.executeDownload();
        }else {
            // 在主线程时切换到后台线程执行上传
            Observable.create(emitter -> {
                multiPartUploadManager.executeDownload();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }
    }


}
