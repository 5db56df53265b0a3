// Stand-in for Giphy UI SDK's GPHContentType (com.giphy.sdk:ui is not served; core is).
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif, sticker, text, emoji
}
