// Stand-in for Agora RTM's RtmImageMessage (io.agora.rtm SDK, not served); the stand-in never sends one.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}
