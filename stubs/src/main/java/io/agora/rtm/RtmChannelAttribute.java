// Stand-in for Agora RTM's RtmChannelAttribute (io.agora.rtm SDK, not served); the stand-in keeps no
// channel attributes.
package io.agora.rtm;

public class RtmChannelAttribute {
}
