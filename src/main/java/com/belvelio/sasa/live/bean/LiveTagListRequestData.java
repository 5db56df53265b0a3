package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

/** One page of users who can be tagged in a live. */
public class LiveTagListRequestData implements Serializable {

    private List<LiveTagListBean> list;

    public List<LiveTagListBean> getList() {
        return list;
    }

    public void setList(List<LiveTagListBean> list) {
        this.list = list;
    }
}
