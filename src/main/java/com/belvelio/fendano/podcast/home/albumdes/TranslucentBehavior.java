/*
 * Fades a Toolbar's background in as a TextView it depends on moves down the CoordinatorLayout.
 * layoutDependsOn accepts any TextView as the dependency, and on each change updateToolbarAlpha
 * maps the dependency's Y to an alpha for a fixed RGB color.
 */
package com.belvelio.fendano.podcast.home.albumdes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class TranslucentBehavior extends CoordinatorLayout.Behavior {
    private int toolbarHeight = 0;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child is cast to android.widget.Toolbar, so attaching this behavior to any other
        // view type throws ClassCastException.
        return isTextViewDependent(parent, (Toolbar) child, dependency);
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateToolbarAlpha(parent, (Toolbar) child, dependency);
    }
    public TranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTextViewDependent(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof TextView;
    }

    public boolean updateToolbarAlpha(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (toolbarHeight == 0) {
            // Cached once as twice the toolbar's bottom. For example, a bottom of 100 gives 200,
            // so a dependency at Y 50 gives fraction 0.25 and alpha 63, and a Y of 200 or more is
            // capped at 255.
            toolbarHeight = child.getBottom() * 2;
        }
        float fraction =
                dependency.getY() / toolbarHeight;
        float finalFraction = (fraction >= 1 ? 1 : fraction);
        child.setBackgroundColor(Color.argb((int) (255 * finalFraction),
                63, 81, 181));
        return true;
    }
}
