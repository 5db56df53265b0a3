/*
 * A view model typed on BasePostDefault that only passes the Application to AbsViewModel and adds
 * no behaviour.
 */
package com.belvelio.sasa.post.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class EmptyPostViewModel extends AbsViewModel<BasePostDefault> {

    public EmptyPostViewModel(@NonNull Application application) {
        super(application);
    }

}
