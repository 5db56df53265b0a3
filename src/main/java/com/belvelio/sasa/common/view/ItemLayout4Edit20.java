/*
 * Fixes the user-name field's input length at 20 once the parent constructor has inflated and
 * filled the row.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ItemLayout4Edit for the user name, which is at most 20 characters.
 */
public class ItemLayout4Edit20 extends ItemLayout4Edit {
    private static final int MAX_LENGTH = 20;

    public ItemLayout4Edit20(Context context) {
        this(context, null);
    }

    public ItemLayout4Edit20(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLayout4Edit20(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the field's whole filter array with one length filter.
        setMaxLength(MAX_LENGTH);
    }
}
