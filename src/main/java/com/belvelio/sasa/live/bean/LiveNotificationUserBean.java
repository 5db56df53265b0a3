/*
 * Pairs a user id with a name set once in the constructor; only the name can be read back through
 * a getter.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A user named in a live notification. */
public class LiveNotificationUserBean implements Serializable {

    private String userId;
    private String userName;

    public LiveNotificationUserBean(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
