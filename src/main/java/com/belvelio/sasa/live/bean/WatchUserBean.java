package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** The anchor's watch channel as seen by a viewer. */
public class WatchUserBean implements Serializable {

    private int isFollow;

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
