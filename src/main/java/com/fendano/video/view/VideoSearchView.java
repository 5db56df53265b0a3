/*
 * Search view that keeps SuperSearchView's behaviour and only supplies its own layout resource
 * through getLayoutResId; the three constructors just pass their arguments to the superclass.
 */
package com.fendano.video.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvelio.sasa.common.view.SuperSearchView;
import com.fendano.video.R;

public class VideoSearchView extends SuperSearchView {

    public VideoSearchView(Context context) {
        super(context);
    }

    public VideoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.video_search_view;
    }
}
