// Stand-in for the Smaato SOMA SDK's AdListenerInterface (ad SDK, not served).
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface receivedBanner);
}
