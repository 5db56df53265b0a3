/*
 * View model for the hidden list screen; it adds nothing to AbsViewModel and only passes the
 * Application on to its constructor.
 */
package com.belvelio.sasa.post.business.setting;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.post.base.BasePostDefault;

public class PostHiddenListViewModel extends AbsViewModel<BasePostDefault> {

    public PostHiddenListViewModel(@NonNull Application application) {
        super(application);
    }
}
