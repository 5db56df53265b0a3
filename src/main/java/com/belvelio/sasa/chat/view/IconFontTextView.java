package com.belvelio.sasa.chat.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belvelio.sasa.common.util.FontUtil;

/**
 * Text view that uses the typeface from FontUtil.
 */
public class IconFontTextView extends AppCompatTextView {
    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * This constructor and the two-argument one apply the typeface. The one-argument one keeps the inherited one.
     */
    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        setTypeface(FontUtil.getTypeface(context));
    }
}
