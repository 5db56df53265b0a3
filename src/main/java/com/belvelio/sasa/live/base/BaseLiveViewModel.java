/*
 * ViewModel base for live screens that forwards the Application to AbsViewModel and binds it to
 * LiveModel.
 */
package com.belvelio.sasa.live.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class BaseLiveViewModel<T extends LiveModel> extends AbsViewModel<LiveModel> {

    public BaseLiveViewModel(@NonNull Application application) {
        super(application);
    }

}
