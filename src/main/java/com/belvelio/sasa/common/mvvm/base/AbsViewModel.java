/*
 * Base Android view model that holds a model object of type T and a set of LiveData channels that
 * the lifecycle base classes observe for loading, tips, toasts, warnings, errors and dialog
 * messages. The model is created from the first generic type argument when the view model is
 * constructed, recreated on demand by getModel, and released in onCleared. Most channels are
 * created lazily by their getters and their fields may still be null, so callers go through the
 * getters. Every channel in this class is a MediatorLiveData instance, even where it is declared
 * as MutableLiveData.
 */
package com.belvelio.sasa.common.mvvm.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.mvvm.util.GenericUtil;

public class AbsViewModel<T extends BaseView> extends AndroidViewModel {

    protected MutableLiveData<Boolean> loadingLiveData;
    protected MutableLiveData<Integer> tipResIdLiveData;

    /**
     * These four are created eagerly; their getters still re-create a field that a subclass has
     * set to null.
     */
    protected MutableLiveData<Integer> countLiveData = new MediatorLiveData();
    protected MutableLiveData<Integer> retryLiveData = new MediatorLiveData();
    protected MutableLiveData<Integer> positionLiveData = new MediatorLiveData();

    protected MutableLiveData<Integer> sizeLiveData = new MediatorLiveData();

    protected MutableLiveData<String> toastLiveData;
    protected MutableLiveData<String> warningLiveData;
    protected MutableLiveData<String> errorLiveData;

    protected MutableLiveData<Integer> stateLiveData;
    protected MutableLiveData<String> dialogMessageLiveData;

    /**
     * Built during field initialization, before the constructor body runs; a null result is
     * handled later by getModel.
     */
    private T model = (T) GenericUtil.newInstance(this, 0);

    public AbsViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Sets model to null after release so that a later getModel call builds a new instance
        // instead of returning the released one.
        if (model != null) {
            model.release();
            model = null;
        }
    }

    /**
     * Returns the stored model when present; otherwise it retries newInstance and, if that also
     * yields null, falls back to getTypeArgument.
     */
    public T getModel() {
        if (model != null) {
            return model;
        }
        model = (T) GenericUtil.newInstance(this, 0);
        if (model != null) {
            return model;
        }
        model = (T) GenericUtil.getTypeArgument(this, 0);
        return model;
    }

    public MutableLiveData<Integer> getCountLiveData() {
        if (countLiveData == null) {
            countLiveData = new MediatorLiveData<Integer>();
        }
        return countLiveData;
    }

    public MutableLiveData<Integer> getPositionLiveData() {
        if (positionLiveData == null) {
            positionLiveData = new MediatorLiveData<Integer>();
        }
        return positionLiveData;
    }

    public MutableLiveData<Integer> getSizeLiveData() {
        if (sizeLiveData == null) {
            sizeLiveData = new MediatorLiveData();
        }
        return sizeLiveData;
    }

    /**
     * Holds a string resource id that the loading observers turn into the loading dialog's tip
     * text.
     */
    public MutableLiveData<Integer> getTipResIdLiveData() {
        if (tipResIdLiveData == null) {
            tipResIdLiveData = new MediatorLiveData<Integer>();
        }
        return tipResIdLiveData;
    }

    /**
     * true shows and false hides the loading dialog in the lifecycle base classes; subclasses post
     * to it with postValue from any thread.
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MediatorLiveData<Boolean>();
        }
        return loadingLiveData;
    }

    public MutableLiveData<String> getToastLiveData() {
        if (toastLiveData == null) {
            toastLiveData = new MediatorLiveData<String>();
        }
        return toastLiveData;
    }

    public MutableLiveData<String> getWarningLiveData() {
        if (warningLiveData == null) {
            warningLiveData = new MediatorLiveData<String>();
        }
        return warningLiveData;
    }

    public MutableLiveData<String> getErrorLiveData() {
        if (errorLiveData == null) {
            errorLiveData = new MediatorLiveData<String>();
        }
        return errorLiveData;
    }

    public MutableLiveData<Integer> getStateLiveData() {
        if (stateLiveData == null) {
            stateLiveData = new MediatorLiveData<Integer>();
        }
        return stateLiveData;
    }

    /**
     * Messages posted here show both a toast and a message dialog, unlike the toast, warning and
     * error channels.
     */
    public MutableLiveData<String> getDialogMessageLiveData() {

        if (dialogMessageLiveData == null) {
            dialogMessageLiveData = new MediatorLiveData<String>();
        }
        return dialogMessageLiveData;
    }

}
