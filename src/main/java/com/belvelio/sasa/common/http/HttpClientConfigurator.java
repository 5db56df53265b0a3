package com.belvelio.sasa.common.http;

/**
 * Name under which image loading applies the shared client settings of HttpClientConfig.
 */
public class HttpClientConfigurator extends HttpClientConfig {
}
