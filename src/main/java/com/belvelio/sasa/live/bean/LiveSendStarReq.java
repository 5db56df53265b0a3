/*
 * Holds a numeric code, a LiveStarAccountBean account and a list of LiveSendStarBean entries, each
 * with a plain getter and setter.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

public class LiveSendStarReq  implements Serializable {

    /**
     * Defaults to 0 when never set; its values are not interpreted here.
     */
    private int code;
    private LiveStarAccountBean account;
    private List<LiveSendStarBean> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public LiveStarAccountBean getAccount() {
        return account;
    }

    public void setAccount(LiveStarAccountBean account) {
        this.account = account;
    }

    public List<LiveSendStarBean> getList() {
        return list;
    }

    public void setList(List<LiveSendStarBean> list) {
        this.list = list;
    }


}
