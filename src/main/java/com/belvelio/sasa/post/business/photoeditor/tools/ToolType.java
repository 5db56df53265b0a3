/*
 * The kinds of tool an editing-tools row reports when it is tapped.
 */
package com.belvelio.sasa.post.business.photoeditor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    TAGUSER,
    CROP
}
