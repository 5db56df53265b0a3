// Stand-in for the Smaato SOMA SDK's ad sender (obfuscated name c; ad SDK, not served): the object
// that reports a received banner to an AdListenerInterface (d).
package com.smaato.soma;

public interface c {
}
