/*
 * View model for the reply list screen, tied to BasePodCastRepository; it only hands the
 * Application to AbsViewModel.
 */
package com.belvelio.fendano.podcast.home.play;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;

public class PodCastReplyViewModel extends AbsViewModel<BasePodCastRepository> {
    public PodCastReplyViewModel(@NonNull Application application) {
        super(application);
    }
}
