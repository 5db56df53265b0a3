package cn.jiguang.imui.chatinput.emoji;

/**
 * One Unicode emoji of the emoji panel.
 */
public class EmojiBean {

    public final String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
