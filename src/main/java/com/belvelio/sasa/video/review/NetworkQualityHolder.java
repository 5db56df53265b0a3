/*
 * Wraps a Twilio NetworkQualityLevel so that participant listeners receive it as a type from this
 * package.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.NetworkQualityLevel;

public class NetworkQualityHolder {

    NetworkQualityLevel qualityLevel;

    public NetworkQualityHolder(NetworkQualityLevel qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

}
