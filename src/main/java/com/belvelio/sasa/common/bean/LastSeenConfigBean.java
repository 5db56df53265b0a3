/*
 * Read-only pair of an int status and a long timestamp; nothing here sets either.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class LastSeenConfigBean implements Serializable {

    private int status;
    private long timestamp;

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
