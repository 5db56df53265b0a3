package com.belvelio.sasa.common.filehttp.core;

import okhttp3.Callback;

public interface ApiResp extends Callback {
    /**
     * bytesRead is the running count and contentLength is the expected total. done is true only on
     * the last call.
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
