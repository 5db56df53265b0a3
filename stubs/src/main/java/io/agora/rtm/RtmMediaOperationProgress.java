// Stand-in for Agora RTM's RtmMediaOperationProgress (io.agora.rtm SDK, not served); no media is
// uploaded or downloaded by the stand-in.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
