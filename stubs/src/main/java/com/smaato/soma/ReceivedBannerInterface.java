// Stand-in for the Smaato SOMA SDK's ReceivedBannerInterface (ad SDK, not served).
package com.smaato.soma;

public interface ReceivedBannerInterface {
}
