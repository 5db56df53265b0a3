package com.belvelio.sasa.common.user;

/**
 * General app preferences; the values live in KeyboardHeightCache.
 */
public class AppSp {

    public static KeyboardHeightCache getInstance() {
        return KeyboardHeightCache.getInstance();
    }
}
