/*
 * View model with no state or methods of its own; it only forwards the application to
 * BasePodCastViewModel, typed on BasePodCastRepository.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;

public class PodCastAudioListViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    public PodCastAudioListViewModel(@NonNull Application application) {
        super(application);
    }
}
