/*
 * Turns a raw pay gateway response into a PayResp and passes it to the observer given at
 * construction. onResponse decrypts the body according to the request's encryption type and parses
 * it into PayRespBean. It then checks the gateway signature and reports either the gateway's error
 * code or the content, and may cache that content. onFailure reports code -1 and onNetworkError
 * reports code -2. Error text is passed on only when the request asks to show errors.
 */
package com.belvelio.sasa.common.http.pay;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.http.rx.HttpCallback;
import com.belvelio.sasa.common.http.pay.bean.PayRespBean;
import com.belvelio.sasa.common.user.HttpCachePrefs;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

public class PayResponseCallback extends HttpCallback<ResponseBody> {
    PayRequest config;
    Observer<? super PayResp> callback;

    public PayResponseCallback(PayRequest config, Observer<? super PayResp> callback) {
        super(config);
        this.config = config;
        this.callback = callback;
    }

    /**
     * 请求成功
     */
    @Override
    public void onResponse(ResponseBody hrsp) {
        try {
            // The body is read once as a string; every later step works on this copy.
            String bodyStr = hrsp.string();
            String decryptStr = "";
            if (config != null) {
                // Type 3 decrypts with the MD5 of the request's key and, if that gives nothing,
                // retries with the MD5 of a fixed string. Type 1 uses a key derived from the
                // stored pay token. Any other type leaves the string empty.
                if (config.getEncryptType() == 3) {
                    decryptStr = TokenSignUtil.encryptByKeyE(bodyStr, MD5Utils.md5LowerCase(config.getEncryptKey()));
                    if(StringUtils2.isEmpty(decryptStr)) {
                        decryptStr = TokenSignUtil.encryptByKeyE(bodyStr, MD5Utils.md5LowerCase("gateway-app"));
                    }
                }else if (config.getEncryptType() == 1) {
                    decryptStr = TokenSignUtil.encryptByKeyF(bodyStr, TokenSignUtil.signSecondary(PaySharedPrefs.getInstance().getPayToken()));
                }

                // An empty result, including one from an unhandled encryption type, ends the call
                // with code -1 and no message.
                if(StringUtils2.isEmpty(decryptStr)){
                    LogUtils.logFormattedWithTag("HttpPay", config.getRequestName() + "解密失败");
                    PayResp retBean = new PayResp(-1, "");
                    callback.onChanged(retBean);
                    return;
                }
            }
            LogUtils.logWithTag("HttpPay", config.getRequestName() + "解密成功");
            PayRespBean respBean = new Gson().fromJson(decryptStr, PayRespBean.class);
            //网关层签名验证
            if (!TokenSignUtil.verifySign(respBean.getGateSign(), respBean.getGateWayCode() + "", respBean.getGateContent(), respBean.getContent())) {
                if (respBean.getGateWayCode() == 200) {
                    LogUtils.logFormattedWithTag("HttpPay", config.getRequestName() + "验签失败");
                    PayResp retBean = new PayResp(-1, "");
                    callback.onChanged(retBean);
                    return;
                }
            }
            LogUtils.logWithTag("HttpPay", config.getRequestName() + "验签成功");
            if (respBean.getGateWayCode() != 200) {
                // Codes 400 and 444 first make the client handle the token with null, then the
                // code and gateway content are reported like any other non-200 code.
                if (respBean.getGateWayCode() == 400 || respBean.getGateWayCode() == 444) {
                    PayHttpClient.getInstance().handleTokenResponse(null);
                }
                //网关层返回非200错误Code错误吗
                PayResp retBean = new PayResp(respBean.getGateWayCode(), respBean.getGateContent());
                callback.onChanged(retBean);
                return;
            }

            PayResp retBean = new PayResp(respBean.getContent());
            // The observer is notified before the cache is written. The content is stored under
            // the request's cache key only when the request is cacheable and the response reports
            // success.
            callback.onChanged(retBean);

            if (config != null && config.isCacheable()) {
                if (retBean.isOk()) {
                    String url = config.getCacheKey();
                    HttpCachePrefs.getInstance().setHttpCache(url, respBean.getContent());
                }
            }
        } catch (Exception e) {
            // Any exception while reading, decrypting or parsing ends in code -1. The exception
            // message is included only when showError is set.
            String errorMsg = "";
            if (config != null && config.isShowError()) {
                errorMsg = e.getMessage();
            }
            PayResp retBean = new PayResp(-1, errorMsg);
            callback.onChanged(retBean);
        }
    }

    /**
     * 请求失败
     */
    @Override
    public void onFailure(String error) {
        String errorMsg = "";
        if (config != null && config.isShowError()) {
            errorMsg = error;
        }
        // A transport failure also maps to -1, so callers cannot tell it apart from a decryption
        // or signature failure by code alone.
        PayResp retBean = new PayResp(-1, errorMsg);
        callback.onChanged(retBean);
    }

    /**
     * 网络异常
     */
    @Override
    protected void onNetworkError() {
        // The superclass handling runs first. Code -2 then marks a network error, apart from the
        // -1 used for every other failure, and the message comes from a string resource.
        super.onNetworkError();

        String errorMsg = "";
        if (config != null && config.isShowError()) {
            errorMsg = StringUtils2.getString(R.string.common_txt_empty_network_not_good);
        }

        PayResp retBean = new PayResp(-2, errorMsg);
        callback.onChanged(retBean);
    }

}
