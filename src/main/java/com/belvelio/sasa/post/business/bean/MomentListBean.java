/*
 * Wraps an ArrayList of MomentBean; the list is null until setList is called.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MomentListBean implements Serializable {
    private ArrayList<MomentBean> list;

    public ArrayList<MomentBean> getList() {
        return list;
    }

    public void setList(ArrayList<MomentBean> list) {
        this.list = list;
    }
}
