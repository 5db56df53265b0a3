// Stand-in for the Agora RTC engine's native libraries (io.agora.rtc.internal.RtcEngineImpl; arm only): a Robolectric
// shadow registered for every run in src/test/resources/robolectric.properties.
package com.belvelio.sasa.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Agora RTC engine without its native libraries: loading them does nothing, and every native call of the
 * instrumented engine returns its default (0, null), as an engine that joins channels no one streams to.
 */
@Implements(className = "io.agora.rtc.internal.RtcEngineImpl", isInAndroidSdk = false)
public class ShadowRtcEngineImpl {

    @Implementation
    protected static void loadNativeLibrary() {
    }
}
