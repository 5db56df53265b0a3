/*
 * Treats any chat type of 8 or less as legacy, including 0 and negative types.
 */
package com.belvelio.sasa.common.chat;

public class ChatTypeUtil {
    public static boolean isLegacyType(int type) {
        return type <= 8;
    }
}
