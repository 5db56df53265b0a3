package com.belvelio.sasa.common.filehttp.core;

/**
 * Reply of a blob PUT as AzureRetrofitFactory rewrites it: the HTTP status and the body text.
 */
public class AzureRequestBody {

    private int code;
    private String body;
    private String md5;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
