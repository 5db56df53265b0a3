// Stand-in for the Smaato SOMA SDK's AdListenerInterface (obfuscated name d; ad SDK, not served):
// a(sender, banner) = onReceiveAd.
package com.smaato.soma;

public interface d {
    void a(c sender, p banner);
}
