/*
 * A view model with no logic of its own that passes the application to AbsViewModel and is typed
 * on WalletViewModel.
 */
package com.belvelio.sasa.wallet.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class WalletEmptyViewModel extends AbsViewModel<WalletViewModel> {

    public WalletEmptyViewModel(@NonNull Application application) {
        super(application);
    }
}
