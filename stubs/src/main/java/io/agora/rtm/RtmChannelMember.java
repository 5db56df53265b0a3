// Stand-in for Agora RTM's RtmChannelMember (io.agora.rtm SDK, not served).
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
