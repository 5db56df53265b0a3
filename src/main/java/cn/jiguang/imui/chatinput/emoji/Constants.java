package cn.jiguang.imui.chatinput.emoji;

/**
 * Action types passed to EmoticonClickListener.
 */
public class Constants {

    /** A plain emoji or text emoticon: its text goes into the input. */
    public static final int EMOTICON_CLICK_TEXT = 1;
    /** A picture emoticon (sticker): sent as an image, not inserted as text. */
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
}
