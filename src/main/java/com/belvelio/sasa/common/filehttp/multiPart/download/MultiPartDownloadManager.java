/*
 * Downloads a URL into a new timestamp-named file inside a folder by first fetching its length,
 * preallocating the file to that size, then requesting 128-byte ranges one after another.
 * executeDownload sets downloadFile and totalContentLength, doDownload sends one ranged request
 * from startsPoint, and doResponse writes that chunk at startsPoint, advances it and calls
 * doDownload again until the end is reached. Progress and failures go to the FileDownloadCallback.
 */
package com.belvelio.sasa.common.filehttp.multiPart.download;

import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 分段下载文件管理器
 */
@Deprecated
public class MultiPartDownloadManager {

    private String url;
    private FileDownloadCallback callback;
    private File targetFile; //等待下载到本地的目标文件夹
    private File downloadFile;  //等待下载到本地的文件
    /**
     * Offset of the next byte to request and write; only doResponse advances it.
     */
    private long startsPoint;
    private long totalContentLength;

    public MultiPartDownloadManager(String url, File targetFile, FileDownloadCallback callback) {
        this.url = url;
        this.targetFile = targetFile;
        this.callback = callback;
    }

    /**
     * Returns null without doing anything when the folder, callback or URL is missing; otherwise
     * returns the Call for the first range only.
     */
    public Call executeDownload() {
        if (targetFile == null) {
            return null;
        } else if (callback == null) {
            return null;
        } else if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileType;
        // A dot in the last six characters is taken as an extension: ".../a.jpg" gives ".jpg",
        // ".../photo" gives ".png". A URL shorter than six characters makes substring throw.
        if (url.substring(url.length() - 6).lastIndexOf(".") > -1) {
            fileType = url.substring(url.lastIndexOf("."));
        } else {
            fileType = ".png";
        }
        String name = System.currentTimeMillis() + fileType;
        downloadFile = new File(targetFile, name);
        //先获取 url 的长度
        totalContentLength = getContentLength();

        //预占据整个文件空间
        try {
            // If preallocation fails the error is only logged and the download still starts.
            RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFile, "rwd");
            randomAccessFile.setLength(totalContentLength);
            randomAccessFile.close();
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("executeDownload", e.toString());
        }

        return doDownload();
    }

    private Call doDownload() {
        LogUtils.logFormatted("DOWNLOAD->" + startsPoint);
        ApiReqImpl apiReq;
        apiReq = new ApiReqImpl(url, 1);

        //每段请求128字节
        long endPoint = startsPoint + 128;
        if (endPoint > totalContentLength) {
            endPoint = totalContentLength;
        }
        apiReq.setHeaderParam("RANGE", "bytes=" + startsPoint + "-" + (endPoint - 1));

        return NetworkEngine.getInstance(BaseApplication.getInstance()).execute(apiReq, new ApiResp() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                doResponse(call, response);
            }
        });
    }

    private void doResponse(final Call call, final Response response) {
        InputStream is = null;
        byte[] buf = new byte[32 * 1024];
        int len;
        RandomAccessFile savedFile = null;
        BufferedInputStream in = null;
        // An error status is reported as a failure; its body is not written into the file.
        if (!response.isSuccessful()) {
            response.close();
            if (this.callback != null) {
                callback.onFailure(call, new IOException(response.code() + " " + response.message()));
            }
            return;
        }
        long contentLength = response.body().contentLength();
        LogUtils.logFormattedWithTag("doResponse", "" + contentLength);
        // endPoint is where this chunk ends in the file, used both for progress and to decide
        // whether another range is needed.
        long endPoint = this.startsPoint + contentLength;
        // An empty body is reported as finished and stops the chain without writing anything.
        if (contentLength == 0) {
            if (this.callback != null) {
                this.callback.onMainProgress(endPoint, totalContentLength, true);
            }
            return;
        }
        if (this.callback != null) {
            // This progress is reported before the chunk is written, so it can run ahead of the
            // bytes on disk.
            this.callback.onMainProgress(endPoint, totalContentLength, false);
        }
        try {
            is = response.body().byteStream();
            in = new BufferedInputStream(is);
            savedFile = new RandomAccessFile(downloadFile, "rwd");
            // Seeking to startsPoint lets each chunk land at its own offset in the preallocated
            // file.
            savedFile.seek(this.startsPoint);  //开始位置
            while ((len = in.read(buf)) != -1) {
                savedFile.write(buf, 0, len);
            }
            // Each further range is requested from inside the previous response handler, so chunks
            // are fetched strictly in order.
            if (endPoint < totalContentLength) {
                startsPoint += contentLength;
                doDownload();
            } else {
                if (this.callback != null) {
                    this.callback.onMainProgress(endPoint, endPoint, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                callback.onFailure(call, new IOException());
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (in != null) {
                    in.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes a whole request for the URL and waits for its response just to read the body length; a
     * body of unknown length reports -1 from OkHttp.
     */
    private long getContentLength() {
        ApiReqImpl apiReq = new ApiReqImpl(url, 1);
        long result;
        try {
            Response response = NetworkEngine.getInstance(BaseApplication.getInstance()).execute(apiReq);
            // A null response, response.isSuccessful() being false, or an exception all give a length of 0.
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                result = contentLength;
            } else {
                result = 0;
            }
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("getContentLength", e.toString());
            result = 0;
        }
        return result;
    }
}
