package com.belvelio.sasa.common.http.rx;

import java.io.IOException;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber for a Retrofit call: the reply goes to onResponse, a failed connection to
 * onNetworkError, any other error to onFailure.
 */
public abstract class HttpCallback<T> extends DisposableSubscriber<T> {

    /** @param request the request answered; subclasses keep what they need of it */
    public HttpCallback(Object request) {
    }

    public abstract void onResponse(T response);

    public abstract void onFailure(String error);

    /** The request never reached the server (no network, refused, timed out). */
    protected void onNetworkError() {
    }

    @Override
    public void onNext(T t) {
        onResponse(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof IOException) {
            onNetworkError();
        } else {
            onFailure(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
