/*
 * Binds ApiRespCallback to FileUploadBean by passing FileUploadBean.class to its constructor. It
 * re-declares the progress, failure and response hooks abstract, so every upload caller implements
 * all three.
 */
package com.belvelio.sasa.common.filehttp;

import com.belvelio.sasa.common.filehttp.core.ApiRespCallback;

/**
 * 文件上传回调类
 */
public abstract class FileUploadCallback extends ApiRespCallback<FileUploadBean> {

    public FileUploadCallback() {
        super(FileUploadBean.class);
    }

    @Override
    public abstract void onMainProgress(long bytesWritten, long contentLength, boolean done);

    @Override
    public abstract void onMainFailure(int code, String responseString);

    @Override
    public abstract void onMainResponse(FileUploadBean fileUploadBean);
}
