/*
 * Reuses SuperSearchView and only supplies view_select_chat_search through getLayoutResId. Every
 * constructor passes straight to the parent.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvelio.sasa.common.R;

public class SelectChatSearchView extends SuperSearchView {

    public SelectChatSearchView(Context context) {
        super(context);
    }

    public SelectChatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectChatSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_select_chat_search;
    }
}
