/*
 * Response holder pairing a list of LiveGetStarBean entries with a LiveStarAccountBean account; it
 * has only getters and setters, and both fields start null.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

public class LiveGetStarReq  implements Serializable {

    private List<LiveGetStarBean> list;
    private LiveStarAccountBean account;
    public List<LiveGetStarBean> getList() {
        return list;
    }

    public void setList(List<LiveGetStarBean> list) {
        this.list = list;
    }

    public LiveStarAccountBean getAccount() {
        return account;
    }

    public void setAccount(LiveStarAccountBean account) {
        this.account = account;
    }
}
