/*
 * Binds PostApiRespCallback to PostFileUploadBean by passing PostFileUploadBean.class to its
 * constructor. The protected constructor and the abstract progress, failure and response hooks
 * mean it is used only through a subclass that implements all three.
 */
package com.belvelio.sasa.common.filehttp;

import com.belvelio.sasa.common.filehttp.core.PostApiRespCallback;

/**
 * 文件上传回调类
 */
public abstract class PostFileUploadCallback extends PostApiRespCallback<PostFileUploadBean> {

    protected PostFileUploadCallback() {
        super(PostFileUploadBean.class);
    }

    @Override
    public abstract void onMainProgress(long bytesWritten, long contentLength, boolean done);

    @Override
    public abstract void onMainFailure(int code, String responseString);

    @Override
    public abstract void onMainResponse(PostFileUploadBean fileUploadBean);
}
