/*
 * Mutable static defaults: two timeout values and a maximum retry count of 2.
 */
package com.belvelio.sasa.common.http.retry;

public class RetryConfig {

    public static int connectTimeout = 30;
    public static int readTimeout = 30;

    public static int maxRetryCount = 2;

}
