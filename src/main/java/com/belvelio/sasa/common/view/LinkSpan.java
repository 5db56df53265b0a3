package com.belvelio.sasa.common.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;

/**
 * URL span of a chat text bubble: opens the link in the in-app web view. Sent bubbles draw the
 * link white, received ones in the main colour; both underlined.
 */
public class LinkSpan extends ClickableSpan {
    private final Context context;
    private final String url;
    private final boolean isSender;

    public LinkSpan(Context context, String url, boolean isSender) {
        this.context = context;
        this.url = url;
        this.isSender = isSender;
    }

    @Override
    public void onClick(View widget) {
        String link = url;
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "https://" + link;
        }
        WebViewActivity.open(context, WebParamsBuilder.getInstance().setLoadUrl(link).setTitle(""));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, isSender ? R.color.white : R.color.color_main));
        ds.setUnderlineText(true);
    }
}
