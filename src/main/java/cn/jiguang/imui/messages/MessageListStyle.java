package cn.jiguang.imui.messages;

/**
 * Look of the message list, handed to every row holder through applyStyle. The rows' look comes
 * from their layouts, so it carries no settings yet.
 */
public class MessageListStyle {
}
