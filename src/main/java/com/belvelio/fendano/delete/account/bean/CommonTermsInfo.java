package com.belvelio.fendano.delete.account.bean;

import java.io.Serializable;

/** Terms text shown before deleting an account. */
public class CommonTermsInfo implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
