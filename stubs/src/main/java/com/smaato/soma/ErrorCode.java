// Stand-in for the Smaato SOMA SDK's ErrorCode (ad SDK, not served).
package com.smaato.soma;

public enum ErrorCode {
    NO_AD_AVAILABLE
}
