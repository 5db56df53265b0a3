/*
 * Holds a list of search filter beans together with a flag saying whether the filter dialog is
 * open, as a plain Serializable holder.
 */
package com.belvelio.sasa.watch.business.search;

import com.belvelio.sasa.watch.business.bean.WatchDialogSearchFilterBean;

import java.io.Serializable;
import java.util.List;

public class SearchFiltersLiveData implements Serializable {

    /**
     * Null until setList is called, and the getter returns the same reference that was set.
     */
    private List<WatchDialogSearchFilterBean> list;
    /**
     * Defaults to false until setOpenDialog changes it.
     */
    private boolean isOpenDialog;

    public List<WatchDialogSearchFilterBean> getList() {
        return list;
    }

    public void setList(List<WatchDialogSearchFilterBean> list) {
        this.list = list;
    }

    public boolean isOpenDialog() {
        return isOpenDialog;
    }

    public void setOpenDialog(boolean openDialog) {
        isOpenDialog = openDialog;
    }
}
