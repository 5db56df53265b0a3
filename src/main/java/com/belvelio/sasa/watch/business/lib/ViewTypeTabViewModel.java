/*
 * Empty view model used by LibTabFragment and VideoTypeTabFragment, extending BaseWatchViewModel
 * with no type argument.
 */
package com.belvelio.sasa.watch.business.lib;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.watch.base.BaseWatchViewModel;

public class ViewTypeTabViewModel extends BaseWatchViewModel {
    public ViewTypeTabViewModel(@NonNull Application application) {
        super(application);
    }
}
