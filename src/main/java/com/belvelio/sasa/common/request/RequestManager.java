/*
 * A deprecated singleton that forwards each HTTP request to HttpClient's shared instance. The
 * caller's observer is passed through unchanged so it receives the BaseResp.
 */
package com.belvelio.sasa.common.request;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;

@Deprecated
public class RequestManager {

    public static RequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    /**
     * Adds nothing of its own, so calling HttpClient.getInstance().send directly has the same
     * effect.
     */
    public void send(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        HttpClient.getInstance().send(request, observer);
    }

}
