/*
 * Shows comment text that starts collapsed to four lines with a "... more" tail and switches
 * between collapsed and full on each tap, with mention ranges coloured. The full text is kept in
 * fullText, and every change goes through render(), which measures it with a StaticLayout at the
 * given width or the view's own inner width and truncates only when it runs past the line limit.
 * setHintUsers adds colour spans to fullText and renders again; if no text was set yet, it colours
 * and shows the current text directly, without collapsing.
 */
package com.belvelio.fendano.podcast.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;

import java.util.List;

/**
 * Comment text: collapsed to MAX_LINES lines with a "more" tail until tapped, with @-mentions
 * coloured.
 */
public class PodCastExpandableTextView extends AppCompatTextView {

    private static final int MAX_LINES = 4;
    private static final String MORE = "... more";
    private static final int MENTION_COLOR = Color.parseColor("#15af9f");

    private CharSequence fullText;
    private int availableWidth;
    private boolean expanded;

    public PodCastExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (fullText != null) {
                // Taps before any text was set change nothing, since render() works on fullText.
                expanded = !expanded;
                render();
            }
        });
    }

    /** width: the width to wrap in (the view's own when 0); state 0 starts collapsed, others expanded. */
    public void setCollapsibleText(CharSequence text, int width, int state) {
        fullText = text == null ? "" : text;
        availableWidth = width;
        expanded = state != 0;
        render();
    }

    /** Colours each mention's span of the comment text; spans outside it are skipped. */
    public void setHintUsers(List<PostMomentBean.AtPart> atParts, List<PostMomentBean.LabelPart> labelParts) {
        if (atParts == null || atParts.isEmpty()) return;
        // Spans go on a copy of the full text, and subSequence in render keeps them, so mentions
        // stay coloured in the collapsed form too.
        SpannableStringBuilder text = new SpannableStringBuilder(fullText != null ? fullText : getText());
        for (PostMomentBean.AtPart part : atParts) {
            int start = part.getSpanStart();
            int end = part.getSpanEnd();
            // Offsets must lie inside the text and enclose at least one character; e.g. a span
            // 3..8 on a 6-character text is skipped rather than throwing.
            if (start >= 0 && start < end && end <= text.length()) {
                text.setSpan(new ForegroundColorSpan(MENTION_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (fullText == null) {
            setText(text);
            return;
        }
        fullText = text;
        render();
    }

    private void render() {
        // With width 0 the view's width minus padding is used; before layout getWidth() is 0, so
        // the text shows uncollapsed until render runs again.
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
        // The end of line four is moved back by the tail's eight characters so the tail fits; e.g.
        // line four ending at offset 120 cuts at 112, giving 112 characters plus "... more".
        // Math.max keeps the cut from going below 0.
        int cut = Math.max(0, layout.getLineEnd(MAX_LINES - 1) - MORE.length());
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText.subSequence(0, cut));
        shown.append(MORE);
        setText(shown);
    }
}
