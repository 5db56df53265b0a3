/*
 * Holds a key given at construction and an original value set later; it exposes no getters.
 */
package com.belvelio.sasa.common.http.pay.bean;

import java.io.Serializable;

public class PayEncryptBean implements Serializable {
    private String key;
    private String original;

    public PayEncryptBean(String key) {
        this.key = key;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
