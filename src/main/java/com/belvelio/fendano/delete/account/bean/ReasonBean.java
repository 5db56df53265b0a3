package com.belvelio.fendano.delete.account.bean;

import java.io.Serializable;

/** One reason a user can pick for deleting the account. */
public class ReasonBean implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
