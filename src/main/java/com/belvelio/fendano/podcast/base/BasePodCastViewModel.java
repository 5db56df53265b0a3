/*
 * Podcast view model base that only forwards the Application to AbsViewModel, whose type argument
 * is fixed to BasePodCastRepository.
 */
package com.belvelio.fendano.podcast.base;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class BasePodCastViewModel<T extends BasePodCastRepository> extends AbsViewModel<BasePodCastRepository> {
    public BasePodCastViewModel(@NonNull Application application) {
        super(application);
    }
}
