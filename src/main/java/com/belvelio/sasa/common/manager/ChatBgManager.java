package com.belvelio.sasa.common.manager;

import com.belvelio.sasa.common.user.ChatBgPrefs;

/**
 * Whether a chat uses its own background image; stored in ChatBgPrefs.
 */
public class ChatBgManager {

    private static final ChatBgManager instance = new ChatBgManager();

    public static ChatBgManager getInstance() {
        return instance;
    }

    /** chatType 1 single chat, 2 group. */
    public void setCustomBackground(String chatId, int chatType, boolean custom) {
        ChatBgPrefs.getInstance().setBackgroundFlag(chatId, chatType, custom);
    }
}
