package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** Activation status of the appreciation account (0 none, 1 under review, 2 active, 3 rejected) and its details. */
public class LiveStarAccountInfoReq implements Serializable {

    private int status;
    private LiveStarAccountInfo account;

    public int getStatus() {
        return status;
    }

    public LiveStarAccountInfo getAccount() {
        return account;
    }
}
