package com.belvelio.sasa.common.user;

/**
 * Podcast playback switches; the values live in PodCastPrefs.
 */
public class PlayPrefs {

    public static PodCastPrefs getInstance() {
        return PodCastPrefs.getInstance();
    }
}
