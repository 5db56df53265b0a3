/*
 * A RelativeLayout subclass that adds no behaviour; its three constructors pass their arguments
 * straight to the superclass.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DoubleClickCheckRelativeLayout extends RelativeLayout {
    public DoubleClickCheckRelativeLayout(Context context) {
        super(context);
    }

    public DoubleClickCheckRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleClickCheckRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
