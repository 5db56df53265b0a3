/*
 * Binds ApiRespCallback to File by passing File.class to its constructor. It re-declares the
 * progress, failure and response hooks abstract, so each download caller must implement all three.
 */
package com.belvelio.sasa.common.filehttp;

import com.belvelio.sasa.common.filehttp.core.ApiRespCallback;

import java.io.File;

/**
 * 文件下载回调类
 */
public abstract class FileDownloadCallback extends ApiRespCallback<File> {

    public FileDownloadCallback() {
        super(File.class);
    }

    @Override
    public abstract void onMainProgress(long bytesWritten, long contentLength, boolean done);

    @Override
    public abstract void onMainFailure(int code, String responseString);

    @Override
    public abstract void onMainResponse(File file);
}
