// Stand-in for Agora RTM's RtmFileMessage (io.agora.rtm SDK, not served); the stand-in never sends one.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
}
