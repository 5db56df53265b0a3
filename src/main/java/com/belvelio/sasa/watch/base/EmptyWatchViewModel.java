/*
 * A concrete BaseWatchViewModel with nothing added, usable where only the shared requests and
 * LiveData are needed.
 */
package com.belvelio.sasa.watch.base;

import android.app.Application;

import androidx.annotation.NonNull;

public class EmptyWatchViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    public EmptyWatchViewModel(@NonNull Application application) {
        super(application);
    }

}
