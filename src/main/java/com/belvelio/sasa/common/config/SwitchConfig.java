package com.belvelio.sasa.common.config;

import com.belvelio.sasa.common.user.PodCastPrefs;

/**
 * Podcast playback switches; the values live in PodCastPrefs.
 */
public class SwitchConfig {

    public static PodCastPrefs getInstance() {
        return PodCastPrefs.getInstance();
    }
}
