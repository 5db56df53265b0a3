/*
 * Empty view model for VideoTypeActivity, adding nothing to BaseWatchViewModel bound to
 * WatchRequestBinder.
 */
package com.belvelio.sasa.watch.business.lib;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;

public class VideoTypeViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    public VideoTypeViewModel(@NonNull Application application) {
        super(application);
    }
}
