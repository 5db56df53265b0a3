/*
 * Holds no state or logic of its own; it only passes the Application to AbsViewModel typed on
 * BaseRepository, and serves as the view model type for AuthSubActivityBackup.
 */
package com.belvelio.sasa.main.business.auth;

import android.app.Application;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.main.base.BaseRepository;

public class AuthSubViewModel extends AbsViewModel<BaseRepository> {

    public AuthSubViewModel(Application application) {
        super(application);
    }
}
