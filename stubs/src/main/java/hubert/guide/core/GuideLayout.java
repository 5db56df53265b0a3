// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): the dimmed overlay with holes
// over the highlighted views and the page's layout on top; clicks close the page (or move on).
package hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import hubert.guide.model.GuidePage;
import hubert.guide.model.HighLight;

class GuideLayout extends FrameLayout {

    private static final int BACKGROUND = 0xb2000000;

    private final List<GuidePage> pages;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;

    GuideLayout(Context context, List<GuidePage> pages) {
        super(context);
        this.pages = pages;
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setClickable(true);
    }

    void showIn(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    private void showPage(int position) {
        index = position;
        removeAllViews();
        GuidePage page = pages.get(position);
        if (page.getLayoutResId() != 0) {
            View content = LayoutInflater.from(getContext()).inflate(page.getLayoutResId(), this, false);
            addView(content);
            for (int id : page.getClickToDismissIds()) {
                View view = content.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(v -> next());
                }
            }
        }
        setOnClickListener(page.isEverywhereCancelable() ? v -> next() : null);
        setClickable(true);
        invalidate();
    }

    private void next() {
        if (index + 1 < pages.size()) {
            showPage(index + 1);
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // This stub always fills with this fixed dim colour. The library uses each page's own
        // background colour, which defaults to the same value.
        canvas.drawColor(BACKGROUND);
        for (HighLight highLight : pages.get(index).getHighLights()) {
            RectF rect = highLight.getRectF(this);
            // Any shape other than CIRCLE, such as the library's OVAL or ROUND_RECTANGLE, is cut
            // here as a plain rectangle.
            if (highLight.getShape() == HighLight.Shape.CIRCLE) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clear);
            } else {
                canvas.drawRect(rect, clear);
            }
        }
        canvas.restoreToCount(layer);
        super.onDraw(canvas);
    }
}
