/*
 * Abstract FrameLayout base that adds no views of its own; each subclass reports a layout resource
 * through getLayoutId.
 */
package com.belvelio.sasa.watch.view.contentholder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@Deprecated
public abstract class BaseContentHolder extends FrameLayout {
    public BaseContentHolder(Context context) {
        this(context, null);
    }

    public BaseContentHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContentHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract int getLayoutId();

    /**
     * The empty body replaces FrameLayout's placement of children, so this class measures children
     * added by a subclass but never positions them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }
}
