/*
 * Forwards the affected-row count of an asynchronous LitePal update or delete into a
 * MutableLiveData. It uses postValue, so the value can be set from any thread and reaches
 * observers on the main thread.
 */
package com.belvelio.sasa.common.db.dao;

import androidx.lifecycle.MutableLiveData;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public final class PostValueCallback implements UpdateOrDeleteCallback {

    private final MutableLiveData liveData;

    public PostValueCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onFinish(int rowsAffected) {
        liveData.postValue(rowsAffected);
    }
}
