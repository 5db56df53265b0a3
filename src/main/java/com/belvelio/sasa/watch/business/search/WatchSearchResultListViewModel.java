/*
 * Screen view model for search result lists; it extends BaseWatchViewModel with its raw type and
 * adds nothing beyond the constructor.
 */
package com.belvelio.sasa.watch.business.search;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.watch.base.BaseWatchViewModel;

public class WatchSearchResultListViewModel extends BaseWatchViewModel {
    public WatchSearchResultListViewModel(@NonNull Application application) {
        super(application);
    }
}
