/*
 * Shows post text with @ mentions and # topics as spans. setTextWithHints converts bean lists to
 * parts, setTextWithParts stores them and builds the spannable, and buildSpannableText cuts the
 * text at each part's start and end and picks AtSpan or LabelSpan by the first character. The two
 * part lists are the state shared by these steps; setTranslationText nulls them to show plain
 * text, and any exception while setting spanned text falls back to the plain string.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belvelio.sasa.common.bean.post.PostHintBean;
import com.belvelio.sasa.common.bean.post.PostLabelBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.LongPressLinkMovementMethod;
import com.belvelio.sasa.post.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * At Span TextView
 */
public class PostTextViewAtLabel extends PostBaseTextView {

    /**
     * 已选的@parts
     */
    public List<PostMomentBean.AtPart> atParts = new ArrayList<>();

    /**
     * 话题labels
     */
    public List<PostMomentBean.LabelPart> labelParts = new ArrayList<>();

    public PostTextViewAtLabel(Context context) {
        super(context);
    }

    public PostTextViewAtLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置@mentions
     *
     * @param fullContent    要显示的全文内容
     * @param postAtMentions @列表
     */
    public void setTextWithHints(String fullContent, List<PostHintBean> postAtMentions, List<PostLabelBean> labels) {
        // PostSpanConverter turns the hint and label beans into parts whose span start and end
        // buildSpannableText reads.
        List<PostMomentBean.AtPart> parts = PostSpanConverter.toAtParts(postAtMentions);

        List<PostMomentBean.LabelPart> labels2 = PostSpanConverter.toLabelParts(labels);

        setTextWithParts(fullContent, parts, labels2);
    }

    /**
     * 设置@mentions
     *
     * @param fullContent 要显示的全文内容
     * @param atParts     @列表
     */
    public void setTextWithParts(String fullContent, List<PostMomentBean.AtPart> atParts, List<PostMomentBean.LabelPart> labelParts) {
        try {
            // The lists are stored as given, not copied, and read by buildSpannableText and the
            // finders below.
            this.atParts = atParts;

            this.labelParts = labelParts;

            // Must follow the assignments above, since building the spans reads these lists.
            setText(buildSpannableText(fullContent));
            setMovementMethod(LongPressLinkMovementMethod.getInstance());

            //提示文字设为透明
            setHintTextColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            // A start after its end makes substring throw, landing here, so the text is shown
            // without spans.
            setText(fullContent);
            e.printStackTrace();
            LogUtils.logFormattedWithTag("PostTextViewAtLabel", "refreshAtList()异常:" + e.getMessage());
        }
    }


    /**
     * 切换为翻译文本
     *
     * @param fullContent
     */
    public void setTranslationText(String fullContent) {
        try {
            //清空所有当前@聚合和标签聚合
            atParts = null;
            labelParts = null;
            // Plain text only, so nothing in this path reads the now-null lists.
            setText(fullContent);
            setMovementMethod(LongPressLinkMovementMethod.getInstance());

            //提示文字设为透明
            setHintTextColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            setText(fullContent);
            e.printStackTrace();
            LogUtils.logFormattedWithTag("PostTextViewAtLabel", "refreshAtList()异常:" + e.getMessage());
        }
    }


    /**
     * 为全文中的@部分添加span
     *
     * @param fullContent 全文内容
     * @return SpannableStringBuilder
     */
    private CharSequence buildSpannableText(String fullContent) {

        // With no parts the text still passes through applyTextSpans, with an empty index list.
        if ((atParts == null || atParts.size() == 0) && (labelParts == null || labelParts.size() == 0)) {
            SpannableStringBuilder getSpanindexType = new SpannableStringBuilder(fullContent);
            return applyTextSpans(getSpanindexType, getSpanIndexes());
        }

        // Only pairs with start at or above 0 and end within the text are used. Example: 'hi @bob
        // ok' with a part at 3..7 cuts '@bob', looks up 'bob' and puts an AtSpan over 3..7; a cut
        // starting with neither '@' nor '#' gets no span.
        int contentLen = fullContent.length();

        List<Integer> indexes = getSpanIndexes();

        SpannableStringBuilder span = new SpannableStringBuilder(fullContent);

        if (indexes != null && indexes.size() != 0) {
            int start = 0;
            for (int i = 0; i < indexes.size(); i++) {
                if (i % 2 == 0) {
                    start = indexes.get(i);
                    continue;
                }

                if (start >= 0 && indexes.get(i) <= contentLen) {
                    String subString = fullContent.substring(start, indexes.get(i));
                    if (subString.startsWith("@")) {
                        // replaceFirst strips only the leading '@', and trim drops spaces so a
                        // range that includes a trailing space still matches the stored name.
                        PostMomentBean.AtPart part = findAtPart(subString.replaceFirst("@", "").trim());
                        span.setSpan(new AtSpan(getContext(), getContext().getResources().getColor(R.color.color_main), part), start, indexes.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (subString.startsWith("#")) {
                        PostMomentBean.LabelPart part = findLabelPart(subString.replaceFirst("#", "").trim());
                        span.setSpan(new LabelSpan(getContext(), getContext().getResources().getColor(R.color.color_main), part), start, indexes.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // Indexes are recomputed and passed on together with the spans now set.
        return applyTextSpans(span, getSpanIndexes());
    }


    /**
     * 查找@part
     *
     * @param name
     * @return
     */
    public PostMomentBean.AtPart findAtPart(String name) {
        // Exact name match, returning null when no part has this name; expects atParts to be
        // non-null.
        for (PostMomentBean.AtPart part : atParts) {
            if (TextUtils.equals(name, part.getUserName())) {
                return part;
            }
        }
        return null;
    }

    /**
     * 查找#label
     *
     * @param name
     * @return
     */
    public PostMomentBean.LabelPart findLabelPart(String name) {
        // Never returns null: with no list or no match, a new part with a null id, the given name
        // and span 0..0 comes back. Each part is tried by exact name, then with whitespace
        // normalized, which trims and collapses runs to one space, so 'a  b' matches 'a b'.
        if (labelParts == null || labelParts.size() <= 0) return new PostMomentBean.LabelPart(null, name, 0, 0);

        for (PostMomentBean.LabelPart part : labelParts) {
            if (TextUtils.equals(name, part.getLabelName())) {
                return part;
            } else{
                String msg2 = StringUtils.normalizeSpace(name);//规范化空白字符后再匹配
                if (TextUtils.equals(msg2.trim(), part.getLabelName())) {
                    return part;
                }
            }
        }

        return new PostMomentBean.LabelPart(null, name, 0, 0);
    }

    /**
     * 获取所有span的Index
     *
     * @return list
     */
    public List<Integer> getSpanIndexes() {
        // Flattened start, end pairs, @ parts first then labels; buildSpannableText reads them two
        // at a time.
        List<Integer> indexes = new ArrayList<>();
        if (atParts != null && atParts.size() > 0) {
            for (int i = 0; i < atParts.size(); i++) {
                PostMomentBean.AtPart part = atParts.get(i);
                int spanStart = part.getSpanStart();
                int spanEnd = part.getSpanEnd();
                indexes.add(spanStart);
                indexes.add(spanEnd);
            }
        }

        //追加话题标签的span位置
        if (labelParts != null && labelParts.size() > 0) {
            List<Integer> labelList = getSpanIndexesLabel();
            if (labelList != null && labelList.size() > 0) {
                indexes.addAll(labelList);
            }
        }

        return indexes;
    }

    /**
     * label标签的spans
     *
     * @return
     */
    public List<Integer> getSpanIndexesLabel() {
        // Expects labelParts to be non-null; getSpanIndexes checks that before calling.
        List<Integer> indexes = new ArrayList<>();

        for (int i = 0; i < labelParts.size(); i++) {
            PostMomentBean.LabelPart part = labelParts.get(i);
            int spanStart = part.getSpanStart();
            int spanEnd = part.getSpanEnd();
            indexes.add(spanStart);
            indexes.add(spanEnd);
        }
        return indexes;
    }

}
