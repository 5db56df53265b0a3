/*
 * RecyclerView decoration that fades the top of the list to transparent. onDraw opens an offscreen
 * layer before the items are drawn; onDrawOver, which runs after them, draws a black gradient with
 * DST_IN over the top strip and then restores the layer. Item pixels there keep only as much alpha
 * as the gradient has. The two methods share layerId, so they must run as a pair, in that order,
 * on each frame.
 */
package com.belvelio.sasa.live.custom;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 顶部色值渐变
 */
public class TopGradual extends RecyclerView.ItemDecoration {
    private Paint paint;
    private Xfermode xfermode;
    private int layerId;
    private LinearGradient gradient;

    public TopGradual() {
        paint = new Paint();
        // DST_IN keeps what is already in the layer, scaled by the alpha of what is drawn now.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Runs from y 0 (transparent) to y 50 pixels (opaque). CLAMP keeps it opaque below 50, so
        // the lower half of the 100-pixel rect leaves items as they are; at y 25 they are about
        // half visible.
        gradient = new LinearGradient(0, 0, 0, 50, new int[]{0x00000000, 0xff000000}, null, Shader.TileMode.CLAMP);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        paint.setXfermode(xfermode);
        paint.setShader(gradient);
        c.drawRect(0, 0, parent.getRight() , 100, paint);
        // Cleared because the same paint is passed to saveLayer in the next onDraw and should not
        // carry DST_IN there.
        paint.setXfermode(null);
        c.restoreToCount(layerId);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The layer covers the whole RecyclerView, and its id is kept so that onDrawOver restores
        // exactly this layer.
        layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

    }
}
