// Stand-in for the Smaato SOMA SDK's AdDownloaderInterface (ad SDK, not served): the sender that
// reports a received banner to an AdListenerInterface.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
