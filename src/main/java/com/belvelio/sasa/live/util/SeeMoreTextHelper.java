/*
 * Fits a chat message into a TextView's line budget. When the text would not fit, it cuts the text
 * and appends a colored end label. The work waits for the view's first global layout, when the
 * view's width is known, and then removes the listener so it runs once. Reply messages
 * (messageType 1) get a colored @name prefix, and a message that fits is marked on the bean
 * through setShowContent(true).
 */
package com.belvelio.sasa.live.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.belvelio.sasa.live.bean.LiveChatBean;

public class SeeMoreTextHelper {

    public static void applySeeMore(Context context, final TextView textView, final int maxLines,
                                    final LiveChatBean chatBean, final String endText, final int colorResId, final boolean isRepliesDetail) {
        final String originText = chatBean.getContent();
        Log.i("ldw", "textViewSeeMore: originText" + originText);
        // An empty message registers no listener, so the view keeps whatever text it had.
        if (TextUtils.isEmpty(originText)) {
            return;
        }
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i("ldw", "onGlobalLayout: endText" + endText);
                // In the replies detail view, the full text is shown with no truncation.
                if (isRepliesDetail) {
                    if (chatBean.messageType == 1) {
                        // The name and the content are HTML-encoded, so characters such as < show
                        // as text instead of being parsed by Html.fromHtml.
                        String text = String.format("<font color=#15af9f>%s</font>", TextUtils.htmlEncode("@" + chatBean.getToFromUserName() + " ")) + TextUtils.htmlEncode(chatBean.getContent());
                        textView.setText(Html.fromHtml(text));
                    } else {
                        textView.setText(originText);
                    }
                } else {
                    TextPaint textPaint = textView.getPaint();
                    // Treats the lines as one continuous run. For example, a width of 500, padding
                    // of 20 on each side, maxLines 2 and an end label 60 wide give (460 × 2) − 60
                    // = 860 pixels, before the @name prefix is taken off for replies.
                    float availableTextWidth = (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) * maxLines
                            - textPaint.measureText(endText); // 可用宽度
                    if (chatBean.messageType == 1) {
                        availableTextWidth -= textPaint.measureText("@" + chatBean.getToFromUserName() + " ");
                    }
                    Log.i("ldw", "onGlobalLayout: availableTextWidth" + availableTextWidth);
                    CharSequence charSequence = TextUtils.ellipsize(originText, textPaint, availableTextWidth, TextUtils.TruncateAt.END);
                    Log.i("ldw", "onGlobalLayout: CharSequence" + charSequence.length());
                    // A shorter result means ellipsize cut the text; that result already ends in
                    // an ellipsis, and the end label is added after it.
                    if (charSequence.length() < originText.length()) {
                        charSequence = charSequence + endText; // 添加结尾文本
                        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
                        // The color span covers only the appended end label.
                        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)), charSequence.length() - endText.length(), charSequence.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (chatBean.messageType == 1) {
                            // The prefix is inserted after the span is set; SpannableStringBuilder
                            // shifts the span along, so the span still covers the end label.
                            builder.insert(0, Html.fromHtml(String.format("<font color=#15af9f>%s</font>", TextUtils.htmlEncode("@" + chatBean.getToFromUserName() + " "))));
                        }
                        textView.setText(builder);
                        Log.i("ldw", "onGlobalLayout: " + builder);
                    } else {
                        chatBean.setShowContent(true);
                        Log.i("ldw", "onGlobalLayout: else");
                        if (chatBean.messageType == 1) {
                            String text = String.format("<font color=#15af9f>%s</font>", TextUtils.htmlEncode("@" + chatBean.getToFromUserName() + " ")) + TextUtils.htmlEncode(chatBean.getContent());
                            textView.setText(Html.fromHtml(text));
                        } else {
                            textView.setText(originText);
                        }
                    }
                }
                // Removing the listener after one pass stops later layouts from redoing the cut;
                // the older method name is used only below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
}
