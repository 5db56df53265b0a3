/*
 * Serializable holder of a success flag, a more-data flag, a list of strings and a count, each
 * with a plain getter and setter. Nothing here ties count to the size of datas or checks either
 * value.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PodCastLabelListLiveData implements Serializable {
    private boolean isRequestSuccess;
    private boolean hasMoreData;
    private ArrayList<String> datas;

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }

    public ArrayList<String> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<String> datas) {
        this.datas = datas;
    }
}
