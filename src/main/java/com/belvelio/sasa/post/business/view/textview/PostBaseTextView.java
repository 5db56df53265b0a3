package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvelio.sasa.post.R;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Base of the moment text views: turns web addresses in the text into tappable links, except
 * inside the @mention and #topic ranges that already carry their own spans.
 */
public class PostBaseTextView extends AppCompatTextView {

    public PostBaseTextView(Context context) {
        super(context);
    }

    public PostBaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostBaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a LinkSpan to every web address in text that does not overlap one of the ranges in
     * spanIndexes (flat start, end pairs); returns text.
     */
    protected CharSequence applyTextSpans(SpannableStringBuilder text, List<Integer> spanIndexes) {
        int color = getResources().getColor(R.color.color_main);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (!overlaps(start, end, spanIndexes)) {
                text.setSpan(new LinkSpan(getContext(), color, matcher.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    private static boolean overlaps(int start, int end, List<Integer> ranges) {
        if (ranges == null) {
            return false;
        }
        for (int i = 0; i + 1 < ranges.size(); i += 2) {
            if (start < ranges.get(i + 1) && end > ranges.get(i)) {
                return true;
            }
        }
        return false;
    }
}
