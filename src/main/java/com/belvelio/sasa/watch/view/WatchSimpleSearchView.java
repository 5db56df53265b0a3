/*
 * Search bar variant that keeps all of WatchSuperSearchView's behaviour and only supplies the
 * layout resource, which the parent's constructors inflate through getLayoutId.
 */
package com.belvelio.sasa.watch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvelio.sasa.watch.R;

public class WatchSimpleSearchView extends WatchSuperSearchView {

    public WatchSimpleSearchView(Context context) {
        super(context);
    }

    public WatchSimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchSimpleSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_watch_simple_search;
    }
}
