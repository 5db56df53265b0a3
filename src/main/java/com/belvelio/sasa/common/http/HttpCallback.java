/*
 * Turns the outcome of a Retrofit call into a BaseResp for an Observer. A body that could be read
 * is parsed as the envelope. Other failures map to code -1, and a failed connection maps to -2
 * with the "network not good" text.
 */
package com.belvelio.sasa.common.http;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import okhttp3.ResponseBody;

/**
 * Ends a Retrofit chain of the app API (getApiService().postJson ...): the reply body becomes a
 * BaseResp for the observer; failures become code -1, a failed connection code -2.
 */
public class HttpCallback extends com.belvelio.sasa.common.http.rx.HttpCallback<ResponseBody> {

    /**
     * Kept only to read isSilent when the connection fails; a null request counts as not silent.
     */
    private final HttpRequest httpRequest;
    private final Observer<BaseResp> observer;

    public HttpCallback(HttpRequest request, Observer<BaseResp> observer) {
        super(request);
        this.httpRequest = request;
        this.observer = observer;
    }

    @Override
    public void onResponse(ResponseBody body) {
        BaseResp resp;
        try {
            // string() reads the whole body; an IOException while reading, or a null body, lands
            // in the catch as code -1 with the exception's message.
            resp = new BaseResp(body.string());
        } catch (Exception e) {
            resp = new BaseResp(-1, e.getMessage());
        }
        observer.onChanged(resp);
    }

    @Override
    public void onFailure(String error) {
        observer.onChanged(new BaseResp(-1, error));
    }

    @Override
    protected void onNetworkError() {
        String msg = StringUtils2.getString(R.string.common_txt_empty_network_not_good);
        if (httpRequest == null || !httpRequest.isSilent()) {
            ToastUtil.showCustomToastText(msg);
        }
        observer.onChanged(new BaseResp(-2, msg));
    }
}
