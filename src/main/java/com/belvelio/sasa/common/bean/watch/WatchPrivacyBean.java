/*
 * Pairs an int permission with a list of user ids; both are read and replaced through plain
 * accessors, and setUids keeps the caller's list itself, not a copy.
 */
package com.belvelio.sasa.common.bean.watch;

import java.io.Serializable;
import java.util.List;

public class WatchPrivacyBean implements Serializable {

    private int permission;
    private List<String> uids;

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public List<String> getUids() {
        return uids;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }
}
