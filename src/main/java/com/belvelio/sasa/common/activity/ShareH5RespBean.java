package com.belvelio.sasa.common.activity;

/**
 * Share request from a web page (the JSON passed to nativeSharing): the link to share.
 */
public class ShareH5RespBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
