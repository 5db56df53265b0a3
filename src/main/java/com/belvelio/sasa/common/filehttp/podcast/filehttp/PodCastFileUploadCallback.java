/*
 * Callback base for podcast uploads that binds ApiRespCallback to PodCastFileUploadBean through
 * its constructor and leaves the three main-thread hooks abstract for each caller.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import com.belvelio.sasa.common.filehttp.core.ApiRespCallback;

public abstract class PodCastFileUploadCallback extends ApiRespCallback<PodCastFileUploadBean> {

    public PodCastFileUploadCallback() {
        super(PodCastFileUploadBean.class);
    }

    @Override
    public abstract void onMainFailure(int code, String message);

    @Override
    public abstract void onMainProgress(long currProgress, long totalProgress, boolean done);

    @Override
    public abstract void onMainResponse(PodCastFileUploadBean uploadFileInfo);
}
