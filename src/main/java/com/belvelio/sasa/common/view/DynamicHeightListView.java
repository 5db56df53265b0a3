/*
 * A ListView that sizes itself to the total height of its rows, capped at the maxHeight attribute.
 * After each layout, updateHeight measures every row the adapter returns and writes the capped
 * total into the layout params. The one-argument constructor reads no attributes, so maxHeight
 * stays -1 and sizing is off.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvelio.sasa.common.R;

public class DynamicHeightListView extends ListView {

    private int maxHeight = -1;

    public DynamicHeightListView(Context context) {
        super(context);
    }

    public DynamicHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DynamicHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DynamicHeightListView, 0, 0);
        // -1 marks that no maximum was given, and updateHeight then does nothing.
        maxHeight = ta.getDimensionPixelSize(R.styleable.DynamicHeightListView_maxHeight, -1);
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeight();
    }

    public void updateHeight() {
        ListAdapter adapter = getAdapter();
        // Without an adapter the current height is kept. An empty adapter gives height 0.
        // Without maxHeight the layout's own height is kept: a wrap_content list measures its rows
        // itself and still scrolls when its parent has less room.
        if (adapter == null || maxHeight < 0) {
            return;
        }
        final int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            // Passing a null convertView makes the adapter build a new view for every row on every
            // call. measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural height
            // regardless of the list's width. Divider heights are not included.
            View view = adapter.getView(i, null, this);
            view.measure(0, 0);
            height += view.getMeasuredHeight();
        }
        // Five rows of 120 px with a maximum of 400 give 400, and the list scrolls the rest.
        if (height > maxHeight) {
            height = maxHeight;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
