/*
 * A concrete search bar that keeps all of SuperSearchView's inflation and listener wiring. It only
 * supplies the layout that the base constructor inflates.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvelio.sasa.common.R;

public class SimpleSearchView extends SuperSearchView {
    public SimpleSearchView(Context context) {
        super(context);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        // The base constructor calls this before this subclass's fields are initialized, so an
        // override must return a constant rather than read instance state.
        return R.layout.view_simple_search;
    }
}
