package cn.jiguang.imui.chatinput.emoji.listener;

/**
 * Click on an emoji panel key: o is an EmojiBean or EmoticonEntity (null for the delete key),
 * actionType one of emoji.Constants, isDelBtn true for the delete key.
 */
public interface EmoticonClickListener {

    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
