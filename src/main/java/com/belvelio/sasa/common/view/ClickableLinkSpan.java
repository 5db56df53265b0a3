package com.belvelio.sasa.common.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;

/**
 * Link-coloured span without underline; a tap hands the tag given at creation to the listener.
 * The TextView needs LinkMovementMethod for taps to arrive.
 */
public class ClickableLinkSpan extends ClickableSpan {
    private final Context context;
    private final Object tag;
    private final SpanClickListener listener;

    public ClickableLinkSpan(Context context, Object tag, SpanClickListener listener) {
        this.context = context;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClickTexpSpan(tag);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.color_main));
        ds.setUnderlineText(false);
    }

    public interface SpanClickListener {
        void onClickTexpSpan(Object tag);
    }
}
