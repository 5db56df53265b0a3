package cn.jiguang.imui.chatinput.emoji.data;

/**
 * A text emoticon of the emoji panel, such as ":)".
 */
public class EmoticonEntity {

    private final String content;

    public EmoticonEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
