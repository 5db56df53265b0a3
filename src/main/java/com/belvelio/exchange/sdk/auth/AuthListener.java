package com.belvelio.exchange.sdk.auth;

import android.os.Bundle;

/**
 * Only code 2000 delivers a data Bundle; every other code passes null.
 */
public interface AuthListener {

    /**
     * 验证结果
     *
     * @param code
     * @param message
     * @param data
     */
    public void onResult(int code, String message, Bundle data);
}
