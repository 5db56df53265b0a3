/*
 * View model base for the delete-account screens, typed by the request class it works with and
 * built from the Application.
 */
package com.belvelio.fendano.delete.account.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class BaseDeleteAccountViewModel<T extends DeleteAccountRequest> extends AbsViewModel<T> {

    public BaseDeleteAccountViewModel(@NonNull Application application) {
        super(application);
    }
}
