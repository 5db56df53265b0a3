package com.belvelio.sasa.post.business.view.photoview.listener;

/**
 * Told when the user starts and ends a pinch zoom on a photo.
 */
public interface PhotoScaleListener {

    void onScaleStart();

    void onScaleEnd();
}
