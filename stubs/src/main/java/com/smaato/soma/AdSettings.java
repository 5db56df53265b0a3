// Stand-in for the Smaato SOMA SDK's AdSettings (ad SDK, not served): a(id) = publisher id,
// b(id) = ad space id.
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;

    public void a(long publisherId) {
        this.publisherId = publisherId;
    }

    public void b(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
