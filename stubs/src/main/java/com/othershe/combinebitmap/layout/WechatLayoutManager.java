// Stand-in for CombineBitmap's WechatLayoutManager (not served): up to nine images in
// a centred grid of one, two or three columns, as WeChat group avatars.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager {

    /** Draws the bitmaps (null entries are skipped) onto a size x size canvas. */
    public Bitmap combineBitmap(int size, int gap, int bgColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        int count = Math.min(bitmaps.length, 9);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int cell = (size - gap * (columns + 1)) / columns;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            int col = i - row * columns;
            int x = left + col * (cell + gap);
            int y = top + row * (cell + gap);
            if (bitmaps[i] != null) {
                canvas.drawBitmap(bitmaps[i], null, new Rect(x, y, x + cell, y + cell), null);
            }
        }
        return result;
    }
}
