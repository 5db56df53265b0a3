// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): a highlighted view and the
// shape of the hole the guide's dimmed background leaves around it.
package hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, RECTANGLE
    }

    private final View view;
    private final Shape shape;
    private final int padding;

    HighLight(View view, Shape shape, int padding) {
        this.view = view;
        this.shape = shape;
        this.padding = padding;
    }

    public Shape getShape() {
        return shape;
    }

    /** The view's bounds, plus padding, in the coordinates of {@code target}. */
    public RectF getRectF(View target) {
        RectF rect = new RectF();
        if (view == null) {
            return rect;
        }
        int[] viewLocation = new int[2];
        int[] targetLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        target.getLocationInWindow(targetLocation);
        rect.left = viewLocation[0] - targetLocation[0] - padding;
        rect.top = viewLocation[1] - targetLocation[1] - padding;
        rect.right = rect.left + view.getWidth() + 2 * padding;
        rect.bottom = rect.top + view.getHeight() + 2 * padding;
        return rect;
    }
}
