package cn.jiguang.imui.messages;

/**
 * Screen on/off listener slot of the audio row (held, not yet registered by any row).
 */
public class ScreenListener {
}
