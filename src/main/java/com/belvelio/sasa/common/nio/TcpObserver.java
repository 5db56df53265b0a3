package com.belvelio.sasa.common.nio;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.LogUtils;

/**
 * TCP 响应回调抽象基类.
 *
 * <p>把 {@link androidx.lifecycle.LiveData} 推送的 {@link BaseResp} 转发给子类实现的
 * {@link #onResponse(BaseResp)}, 由子类自行区分成功和失败.
 *
 * <p>onResponse 内部抛出的异常会被捕获并写入日志, 防止
 * 单条消息处理失败影响后续消息分发.
 */
public abstract class TcpObserver implements Observer {
    @Override
    public void onChanged(@Nullable Object o) {
        // A value that is not a BaseResp throws ClassCastException here, outside the try. A null
        // value is passed on to onResponse.
        dispatch((BaseResp) o);
    }

    public void dispatch(@Nullable BaseResp o) {
        try {
            onResponse(o);
        } catch (Exception e) {
            LogUtils.logFormatted("TcpObserver回调报错:"+e.toString());
        }
    }

    public abstract void onResponse(@Nullable BaseResp o) throws Exception;
}
