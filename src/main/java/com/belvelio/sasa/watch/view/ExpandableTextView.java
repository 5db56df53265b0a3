package com.belvelio.sasa.watch.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A comment text that shows at most MAX_LINES lines with a "more" tail; a tap toggles the full
 * text.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int MAX_LINES = 4;
    private static final String MORE = "... more";

    private CharSequence fullText;
    private int availableWidth;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (fullText != null) {
                expanded = !expanded;
                render();
            }
        });
    }

    /**
     * width: the width to wrap in (the view's own width when 0); state 0 starts collapsed, any
     * other value expanded.
     */
    public void setText(CharSequence text, int width, int state) {
        this.fullText = text == null ? "" : text;
        this.availableWidth = width;
        this.expanded = state != 0;
        render();
    }

    private void render() {
        int width = availableWidth > 0 ? availableWidth : getWidth() - getPaddingLeft() - getPaddingRight();
        if (expanded || width <= 0) {
            setText(fullText);
            return;
        }
        StaticLayout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (layout.getLineCount() <= MAX_LINES) {
            setText(fullText);
            return;
        }
        int end = layout.getLineEnd(MAX_LINES - 1);
        int cut = Math.max(0, end - MORE.length());
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText.subSequence(0, cut));
        shown.append(MORE);
        setText(shown);
    }
}
