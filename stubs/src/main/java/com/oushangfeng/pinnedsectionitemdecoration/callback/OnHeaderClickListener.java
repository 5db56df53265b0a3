// Stand-in for PinnedSectionItemDecoration's OnHeaderClickListener (not served): a(view, id, position)
// = onHeaderClick, b(view, id, position) = onHeaderLongClick.
package com.oushangfeng.pinnedsectionitemdecoration.callback;

import android.view.View;

public interface OnHeaderClickListener {
    void a(View view, int id, int position);

    void b(View view, int id, int position);
}
