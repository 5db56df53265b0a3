/*
 * View model with no behavior of its own; it only passes the Application to AbsViewModel, typed by
 * DiscoveryViewModel.
 */
package com.belvelio.sasa.discovery.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class EmptyDiscoveryViewModel extends AbsViewModel<DiscoveryViewModel> {

    public EmptyDiscoveryViewModel(@NonNull Application application) {
        super(application);
    }
}
