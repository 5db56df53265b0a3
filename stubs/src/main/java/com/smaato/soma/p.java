// Stand-in for the Smaato SOMA SDK's ReceivedBanner (obfuscated name p; ad SDK, not served).
package com.smaato.soma;

public interface p {
}
