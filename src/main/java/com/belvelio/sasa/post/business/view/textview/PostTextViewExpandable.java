/*
 * Shows post text that collapses to a set number of lines with an ellipsis and an expand hint, and
 * grows back with a shrink hint, while marking mentions and topics as clickable spans. Every
 * setText stores the raw text and buffer type; getNewTextByConfig then measures the text with a
 * DynamicLayout, cuts or keeps it according to expandState, appends hints carrying a ToggleSpan,
 * and passes the result through buildSpannable before applyText hands it to TextView. Toggling,
 * from the whole view's click listener or from the hint span, flips expandState and rebuilds from
 * the stored raw text. Mention and topic offsets come from atParts and labelParts, which
 * setSpanData replaces, and they index the raw text.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.ParentClickLinkMovementMethod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostTextViewExpandable extends PostBaseTextView {
    /**
     * Values of expandState; etv_InitState in XML and setTextWithState use the same 0 and 1.
     */
    private final int STATE_SHRINK = 0;
    private final int STATE_EXPAND = 1;

    // 由于需要自己处理开关状态并触发重绘，因此需要自己记录Text、BufferType
    private CharSequence text;
    private BufferType bufferType = BufferType.NORMAL;

    private String ellipsisHint; // 省略文字提示
    private String expandHint;
    private String shrinkHint;

    /**
     * One span instance is reused for whichever hint is shown, and its colors follow expandState
     * at draw time.
     */
    private ToggleSpan toggleSpan;
    /**
     * Holds the DynamicLayout built for the current measurement; getValidLayout falls back to the
     * view's own layout when it is null.
     */
    private Layout layout;
    /**
     * Starts at -1 and is reset on every rebuild; a branch that measures sets it to the line count
     * of the raw text at full width.
     */
    private int lineCount = -1;

    /**
     * Available text width in pixels. Once positive it is kept, and only a non-null view layout
     * updates it.
     */
    private int layoutWidth = 0;
    /**
     * Width passed to setTextWithState, used before the view has been measured.
     */
    private int viewWidth = 0;
    /**
     * Length of the raw text kept at the start of the text being built; mention and topic spans
     * must end within it.
     */
    private int keptRawLength = 0;

    /**
     * Separators placed before a hint; they count toward both the character budget and the pixel
     * budget when cutting.
     */
    private String gapToExpandHint = " ";
    private String gapToShrinkHint = " ";

    private TextPaint paint;

    /**
     * These defaults match the fallbacks used in parseAttributes.
     */
    private boolean enableToggle = true;
    private boolean showExpandHint = true;
    private boolean showShrinkHint = true;
    /**
     * Number of lines kept when shrunk; getLineEnd(maxLinesOnShrink - 1) needs this to be at least
     * 1.
     */
    private int maxLinesOnShrink = 2;
    private int expandHintColor = 0xff3498db;
    private int shrinkHintColor = 0xffe74c3c;

    private int expandHintBgColor = 0x55999999;
    private int shrinkHintBgColor = 0x55999999;

    /**
     * Mentions and topics whose spanStart and spanEnd offsets refer to the raw text.
     */
    public List<PostMomentBean.AtPart> atParts = new ArrayList<>();
    public List<PostMomentBean.LabelPart> labelParts = new ArrayList<>();

    public boolean isNotExpand() {
        return notExpand;
    }

    public void setNotExpand(boolean notExpand) {
        this.notExpand = notExpand;
    }

    /**
     * When true, a toggle only calls ExpandListener.onExpand and leaves the state and the text
     * unchanged.
     */
    private boolean notExpand = false; // 着不想展开

    private ExpandListener expandListener;
    private ToggleClickListener toggleClickListener;

    private int expandState = STATE_SHRINK;

    public PostTextViewExpandable(Context context) {
        super(context);
        init();
    }

    public PostTextViewExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
        init();
    }

    public PostTextViewExpandable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        init();
    }

    /**
     * Reads only the attributes actually set in XML, so unset ones keep their field defaults; the
     * TypedArray is recycled after the loop.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PostTextViewExpandable);
        if (ta == null) {
            return;
        }

        int indexCount = ta.getIndexCount();
        for (int index = 0; index < indexCount; index++) {
            int attrResId = ta.getIndex(index);
            if (attrResId == R.styleable.PostTextViewExpandable_etv_MaxLinesOnShrink) {
                maxLinesOnShrink = ta.getInteger(attrResId, 2);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_EllipsisHint) {
                ellipsisHint = ta.getString(attrResId);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToExpandHint) {
                expandHint = ta.getString(attrResId);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToShrinkHint) {
                shrinkHint = ta.getString(attrResId);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_EnableToggle) {
                enableToggle = ta.getBoolean(attrResId, true);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToExpandHintShow) {
                showExpandHint = ta.getBoolean(attrResId, true);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToShrinkHintShow) {
                showShrinkHint = ta.getBoolean(attrResId, true);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToExpandHintColor) {
                expandHintColor = ta.getInteger(attrResId, 0xff3498db);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToShrinkHintColor) {
                shrinkHintColor = ta.getInteger(attrResId, 0xffe74c3c);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToExpandHintColorBgPressed) {
                expandHintBgColor = ta.getInteger(attrResId, 0x55999999);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_ToShrinkHintColorBgPressed) {
                shrinkHintBgColor = ta.getInteger(attrResId, 0x55999999);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_InitState) {
                // Any integer is stored. Values other than 0 and 1 fall to the default branch of
                // getNewTextByConfig, which shows the full text without hints.
                expandState = ta.getInteger(attrResId, STATE_SHRINK);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_GapToExpandHint) {
                gapToExpandHint = ta.getString(attrResId);
            } else if (attrResId == R.styleable.PostTextViewExpandable_etv_GapToShrinkHint) {
                gapToShrinkHint = ta.getString(attrResId);
            }
        }
        ta.recycle();
    }

    /**
     * Fills empty hint strings with defaults after attribute parsing and installs
     * ExpandMovementMethod for hint presses. When toggling is enabled, it also makes a tap
     * anywhere on the view toggle the state.
     */
    private void init() {
        toggleSpan = new ToggleSpan();

        setMovementMethod(new ExpandMovementMethod());

        if (TextUtils.isEmpty(ellipsisHint)) {
            ellipsisHint = "...";
        }
        if (TextUtils.isEmpty(expandHint)) {
            expandHint = getResources().getString(R.string.post_ctrl_read_expand);
        }
        if (TextUtils.isEmpty(shrinkHint)) {
            shrinkHint = getResources().getString(R.string.post_ctrl_read_shrink);
        }

        if (enableToggle) {
            toggleClickListener = new ToggleClickListener();
            setOnClickListener(toggleClickListener);
        }
    }

    /**
     * Sets the fallback width and the state before setText, so the first build already cuts in the
     * right place even before layout.
     */
    public void setTextWithState(CharSequence text, int width, int state) {
        this.viewWidth = width;
        this.expandState = state;
        setText(text);
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * Builds the displayed text from the stored raw text. Only spans are added when the width is
     * still unknown, when the state is expanded with the shrink hint turned off, or when the text
     * fits in maxLinesOnShrink lines.
     */
    private CharSequence getNewTextByConfig() {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // By default the whole raw text is kept; only the shrink branch lowers this.
        keptRawLength = text.length();

        layout = getLayout();
        if (layout != null) {
            layoutWidth = layout.getWidth();
        }
        // The width falls back from the layout to the view's measured width and then to viewWidth,
        // each minus horizontal padding. With none of them available the text cannot be measured,
        // so it is shown in full.
        if (layoutWidth <= 0) {
            if (getWidth() == 0) {
                if (viewWidth == 0) {
                    return buildSpannable(new SpannableStringBuilder(text));
                }
                layoutWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            } else {
                layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        paint = getPaint();
        lineCount = -1;

        switch (expandState) {
            case STATE_EXPAND: {
                if (!showShrinkHint) {
                    return buildSpannable(new SpannableStringBuilder(text));
                }
                // Measures the raw text alone, without the hint, to decide whether it exceeds the
                // shrunk line limit.
                layout = new DynamicLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // 获得当前文本行数
                lineCount = layout.getLineCount();

                // 如果已经小于最大显示行数，则无需显示“[ 收起 ]”
                if (lineCount <= maxLinesOnShrink)
                    return buildSpannable(new SpannableStringBuilder(text));

                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text)
                        .append(gapToShrinkHint).append(shrinkHint);

                // The toggle span covers only the hint characters, not the gap before them.
                spannableBuilder.setSpan(toggleSpan, spannableBuilder.length() - hintLength(shrinkHint), spannableBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return buildSpannable(spannableBuilder);
            }

            case STATE_SHRINK: {
                layout = new DynamicLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // The shrink limit is tested on the raw text at full width, without hints.
                lineCount = layout.getLineCount();
                // 如果已经小于最大显示行数，则无需显示“[ 展开 ]”
                if (lineCount <= maxLinesOnShrink)
                    return buildSpannable(new SpannableStringBuilder(text));

                /**
                 * 计算截取位置。
                 *
                 * maxLinesOnShrink 最大显示行数，最小是1行
                 */
                int endPos = getValidLayout().getLineEnd(maxLinesOnShrink - 1);
                int startPos = getValidLayout().getLineStart(maxLinesOnShrink - 1);
                // Starts from a character estimate: the end of the last kept line minus the length
                // of the ellipsis, and also of the expand hint and gap when the hint is shown. For
                // example, a last line from 20 to 40 with a 3-character ellipsis, a 2-character
                // hint and a 1-character gap gives cutPos 34.
                int cutPos = endPos - hintLength(ellipsisHint) - (showExpandHint ? hintLength(expandHint) + hintLength(gapToExpandHint) : 0);

                // When the hints are longer than everything up to the line end there is no room,
                // so the text is cut at that line end with no ellipsis or hint.
                if (cutPos <= 0) {
                    return buildSpannable(new SpannableStringBuilder(text.subSequence(0, endPos)));
                }
                // The cut never reaches back before the start of the last kept line.
                if (cutPos < startPos) {
                    cutPos = startPos;
                }

                // Pixel refinement: the width left on the last line after text[startPos, cutPos)
                // is compared with the measured width of the ellipsis, gap and hint.
                int endLineWidth = 0;
                // 如果最后一行字符比较多，可能超长了
                String temp = text.subSequence(startPos, cutPos).toString();
                int lineWidth = getValidLayout().getWidth();
                endLineWidth += (int) (paint.measureText(temp) + 0.5);

                int remainWidth = lineWidth - endLineWidth;
                float neededWidth = paint.measureText(nonNullString(ellipsisHint) +
                        (showExpandHint ? (nonNullString(expandHint) + nonNullString(gapToExpandHint)) : ""));
                // Equal widths count as overflow, so the hints need strictly more room than they
                // take.
                boolean overflow = !(remainWidth > neededWidth);
                // 剩余宽度足够放下省略号等标签时向后补足字符，否则回退字符
                if (!overflow) {
                    // 不含换行符
                    if (!temp.endsWith("\n")) {
                        // Moves forward one character at a time while the added characters plus
                        // the hints still fit, stopping at a newline or at the end of the text.
                        // The final index - 1 drops the character that no longer fit, or the
                        // newline.
                        int index = 0;
                        int cuttedWidth = 0;
                        while (remainWidth > cuttedWidth + neededWidth) {
                            index++;
                            if (cutPos + index > text.length()) {
                                break;
                            }
                            temp = text.subSequence(cutPos, cutPos + index).toString();
                            cuttedWidth = (int) (paint.measureText(temp) + 0.5);

                            if (temp.endsWith("\n")) {
                                break;
                            }
                        }

                        cutPos += (index - 1);
                    }
                } else {
                    // Moves back one character at a time until the freed width plus the remaining
                    // width covers the hints, but never to startPos or before. The pre-decrement
                    // in the condition runs only while the width test still fails.
                    int index = 0;
                    int cuttedWidth = 0;
                    while (cuttedWidth + remainWidth < neededWidth && startPos < cutPos + (--index)) {
                        cuttedWidth = (int) (paint.measureText(text.subSequence(cutPos + index, cutPos).toString()) + 0.5);
                    }
                    // Here index is zero or negative, so cutPos moves back by the number of
                    // characters given up.
                    cutPos += index;
                }

                // 去除尾部的换行符
                CharSequence tempText = text.subSequence(0, cutPos);
                // Trailing newlines are stripped so that the ellipsis follows visible text instead
                // of starting an empty line.
                while (tempText.toString().endsWith("\n")) {
                    tempText = tempText.subSequence(0, tempText.length() - 1);
                }

                // buildSpannable skips any mention or topic span that ends past this cut.
                keptRawLength = tempText.length();
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(tempText)
                        .append(ellipsisHint);

                if (showExpandHint) {
                    spannableBuilder.append(nonNullString(gapToExpandHint) + nonNullString(expandHint));

                    // Only the expand hint is clickable; the ellipsis and the gap stay plain.
                    spannableBuilder.setSpan(toggleSpan, spannableBuilder.length() - hintLength(expandHint), spannableBuilder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return buildSpannable(spannableBuilder);
            }

            default:
                return buildSpannable(new SpannableStringBuilder(text));
        }
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Prefers the layout built for measuring, so line offsets match the width used for cutting.
     */
    private Layout getValidLayout() {
        return layout != null ? layout : getLayout();
    }

    /**
     * With notExpand set, the listener is told onExpand but the text stays as it is. Otherwise the
     * state flips, the listener receives onExpand or onShrink, and the text is rebuilt from the
     * stored raw text and buffer type.
     */
    private void toggleExpand() {
        // 不允许展开时只通知外部监听器，否则切换状态并重新设置文本
        if (isNotExpand()) {
            if (expandListener != null) {
                expandListener.onExpand(this);
            }
        } else {
            switch (expandState) {
                case STATE_SHRINK:
                    expandState = STATE_EXPAND;
                    if (expandListener != null) {
                        expandListener.onExpand(this);
                    }
                    break;
                case STATE_EXPAND:
                    expandState = STATE_SHRINK;
                    if (expandListener != null) {
                        expandListener.onShrink(this);
                    }
                    break;
            }

            this.applyText(getNewTextByConfig(), bufferType);
        }
    }

    /**
     * Every external setText lands here: the raw text and type are kept for later rebuilds, and
     * the displayed text is built from them.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;

        this.applyText(getNewTextByConfig(), type);
    }

    /**
     * The decorated text reaches TextView without passing through the setText override, so the
     * text field keeps the raw content and hints are never appended twice.
     */
    private void applyText(CharSequence text, BufferType type) {
        // 直接调用父类的settext，避免状态处理
        super.setText(text, type);
    }

    /**
     * With enableToggle false, init sets no click listener, so unless another listener is set, the
     * hint span toggles on its own.
     */
    private void onClickToggle(View widget) {
        // 视图自身的点击监听器已是ToggleClickListener时，由它处理切换
        if (hasOnClickListeners() && getOnClickListener(this) instanceof ToggleClickListener) {
            return;
        }

        toggleExpand();
    }

    /**
     * A null hint counts as zero characters in the cut arithmetic.
     */
    private int hintLength(String hint) {
        return hint == null ? 0 : hint.length();
    }

    public interface ExpandListener {
        void onExpand(PostTextViewExpandable view);

        void onShrink(PostTextViewExpandable view);
    }

    /**
     * Tracks the ToggleSpan under the finger so its pressed background shows; every touch event is
     * consumed.
     */
    public class ExpandMovementMethod extends LinkMovementMethod {
        private ToggleSpan currentSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // A down press on a hint marks it pressed and selects its range, which redraws it with
            // the pressed background.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentSpan = findSpanAt(widget, buffer, event);
                if (currentSpan != null) {
                    currentSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(currentSpan), buffer.getSpanEnd(currentSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving off the pressed hint cancels the press, so lifting the finger elsewhere
                // does not toggle.
                ToggleSpan actionTarget = findSpanAt(widget, buffer, event);
                if (currentSpan != null && actionTarget != currentSpan) {
                    currentSpan.setPressed(false);
                    currentSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                // Up, cancel and other actions release the press. Only a press that is still
                // active is passed to LinkMovementMethod, which fires the span's click on up.
                if (currentSpan != null) {
                    currentSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                currentSpan = null;
                Selection.removeSelection(buffer);
            }
            return true;
        }

        /**
         * Converts touch coordinates into layout space by removing the total padding and adding
         * the scroll offset, then maps the line and horizontal position to a character. Returns
         * the first ToggleSpan covering that character, or null.
         */
        private ToggleSpan findSpanAt(TextView textView, Spannable spannable, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ToggleSpan[] spans = spannable.getSpans(off, off, ToggleSpan.class);

            ToggleSpan target = null;
            if (spans.length > 0) {
                target = spans[0];
            }
            return target;
        }
    }

    private class ToggleSpan extends ClickableSpan {

        private boolean pressed;

        @Override
        public void onClick(View widget) {
            onClickToggle(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // A shrunk view shows the expand colors and an expanded view the shrink colors. A
            // bgColor of 0 draws no background when the hint is not pressed.
            switch (expandState) {
                case STATE_SHRINK:
                    ds.setColor(expandHintColor);
                    ds.bgColor = pressed ? expandHintBgColor : 0;
                    break;
                case STATE_EXPAND:
                    ds.setColor(shrinkHintColor);
                    ds.bgColor = pressed ? shrinkHintBgColor : 0;
                    break;
            }
            ds.setUnderlineText(false);
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }
    }

    /**
     * Installed by init on the whole view when enableToggle is true.
     */
    private class ToggleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            toggleExpand();
        }
    }

    /**
     * Reads the view's click listener by reflection: through the listener info object on API 14
     * and later, and from a field of View directly before that. Any reflection failure prints a
     * stack trace and yields null.
     */
    public View.OnClickListener getOnClickListener(View v) {
        View.OnClickListener listener = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listener = getOnClickListenerFromInfo(v);
        } else {
            listener = getOnClickListenerLegacy(v);
        }
        return listener;
    }

    /**
     * Api14以下通过反射取
     */
    private View.OnClickListener getOnClickListenerLegacy(View v) {
        View.OnClickListener listener = null;
        try {
            Class<?> cls = Class.forName("android.view.View");
            Field field = cls.getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            listener = (View.OnClickListener) field.get(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listener;
    }

    /**
     * Api14及以上，System 收拢了 OnClickListener 以及其他的 Listener （ListenerInfo）
     */
    private View.OnClickListener getOnClickListenerFromInfo(View v) {
        View.OnClickListener listener = null;
        try {
            //获取内部类
            String listenerClass = "android.view.View";
            Class<?> clsOutter = Class.forName(listenerClass);
            String listenerInfoMethod = "mListenerInfo";
            Field fInfo = clsOutter.getDeclaredField(listenerInfoMethod);

            Object infoObj = null;
            if (fInfo != null) {
                fInfo.setAccessible(true);
                infoObj = fInfo.get(v);
            }

            //获取ListenerInfo内部类的 mOnClickListener 成员
            String innerClsName = "android.view.View$ListenerInfo";
            Class<?> clsInner = Class.forName(innerClsName);
            String fieldName = "mOnClickListener";
            Field f = clsInner.getDeclaredField(fieldName);

            // A view without listener info yields null.
            if (f != null && infoObj != null) {
                f.setAccessible(true);
                listener = (View.OnClickListener) f.get(infoObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listener;
    }

    /**
     * Replaces the mention and topic data and swaps in ParentClickLinkMovementMethod, which takes
     * over from the ExpandMovementMethod set by init. The text is not rebuilt here, so call this
     * before setText for the spans to appear.
     */
    public void setSpanData(List<PostMomentBean.AtPart> atParts, List<PostMomentBean.LabelPart> labelParts) {
        this.atParts = atParts;
        this.labelParts = labelParts;
        setMovementMethod(ParentClickLinkMovementMethod.getInstance());
        setHintTextColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Marks mentions and topics on the built text, then hands it, with the same offsets, to
     * applyTextSpans. When both lists are empty or null, only applyTextSpans runs.
     */
    private CharSequence buildSpannable(SpannableStringBuilder builder) {
        if (atParts == null || atParts.size() == 0) {
            if (labelParts == null || labelParts.size() == 0) {
                return applyTextSpans(builder, getSpanIndexes());
            }
        }

        List<Integer> indexes = getSpanIndexes();
        if (indexes != null && indexes.size() != 0) {
            // Offsets come as flat start/end pairs: even positions are starts and odd positions
            // are ends.
            int preIndex = 0;
            for (int i = 0; i < indexes.size(); i++) {
                if (i % 2 == 0) {
                    preIndex = indexes.get(i);
                } else {
                    try {
                        // Pairs ending past the built text or past the kept raw text are skipped;
                        // in the shrunk state the builder can be shorter than the raw text.
                        if (builder.length() < indexes.get(i) || keptRawLength < indexes.get(i)) continue;
                        // The substring comes from the raw text; the offsets still fit the
                        // builder, which begins with the kept raw text. For example, raw "hi @Ann
                        // ok" with offsets 3 and 7 gives "@Ann" and the name Ann.
                        String substring = text.toString().substring(preIndex, indexes.get(i));
                        String name;
                        // Only substrings starting with @ or # get a span; the leading sign is
                        // removed once and whitespace is trimmed before the lookup.
                        if (substring.startsWith("@")) {
                            name = substring.replaceFirst("@", "").trim();
                            PostMomentBean.AtPart atPart = findAtPart(name);
                            builder.setSpan(new AtSpan(getContext(),
                                            getContext().getResources().getColor(R.color.color_main), atPart),
                                    preIndex, indexes.get(i), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (substring.startsWith("#")) {
                            name = substring.replaceFirst("#", "").trim();
                            PostMomentBean.LabelPart labelPart = findLabelPart(name);
                            builder.setSpan(new LabelSpan(getContext(),
                                            getContext().getResources().getColor(R.color.color_main), labelPart),
                                    preIndex, indexes.get(i), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception e) {
                        // Bad offsets, such as a start after the end or out of range, skip only
                        // that pair and log; the remaining pairs are still applied.
                        LogUtils.logMessage("话题下标异常");
                    }
                }
            }
        }

        // Offsets are recomputed from the current lists for applyTextSpans.
        return applyTextSpans(builder, getSpanIndexes());
    }

    /**
     * Returns the first mention whose user name equals the identifier exactly, or null; AtSpan
     * ignores clicks when it holds null.
     */
    public PostMomentBean.AtPart findAtPart(String identifier) {
        for (PostMomentBean.AtPart atPart : atParts) {
            if (TextUtils.equals(identifier, atPart.getUserName())) {
                return atPart;
            }
        }
        return null;
    }

    /**
     * Returns the first topic whose name equals the given name, either as is or after
     * normalizeSpace collapses whitespace runs to one space and trims the ends. It never returns
     * null.
     */
    public PostMomentBean.LabelPart findLabelPart(String name) {
        if (labelParts != null && labelParts.size() > 0) {
            for (PostMomentBean.LabelPart labelPart : labelParts) {
                if (TextUtils.equals(name, labelPart.getLabelName())) {
                    return labelPart;
                } else if (TextUtils.equals(StringUtils.normalizeSpace(name).trim(), labelPart.getLabelName())) {
                    return labelPart;
                }
            }
        }
        // labelParts中查不到时按名称新建话题
        return new PostMomentBean.LabelPart(null, name, 0, 0);

    }

    /**
     * Flattens mention offsets, then topic offsets, into one start/end list; the spanStart and
     * spanEnd values are copied as given, without sorting or checking.
     */
    public List<Integer> getSpanIndexes() {
        List<Integer> spanIndexes = new ArrayList<>();

        if (atParts != null && atParts.size() > 0) {
            for (int i = 0; i < atParts.size(); i++) {
                PostMomentBean.AtPart atPart = atParts.get(i);
                int start = atPart.getSpanStart();
                int end = atPart.getSpanEnd();
                spanIndexes.add(start);
                spanIndexes.add(end);
            }
        }

        if (labelParts != null && labelParts.size() > 0) {
            List<Integer> indexesLabel = getSpanIndexesLabel();
            if (indexesLabel != null && indexesLabel.size() > 0) {
                spanIndexes.addAll(indexesLabel);
            }
        }
        return spanIndexes;
    }

    /**
     * Assumes labelParts is non-null; getSpanIndexes only calls it after checking.
     */
    public List<Integer> getSpanIndexesLabel() {
        List<Integer> spanIndexes = new ArrayList<>();

        for (int i = 0; i < labelParts.size(); i++) {
            PostMomentBean.LabelPart labelPart = labelParts.get(i);
            int start = labelPart.getSpanStart();
            int end = labelPart.getSpanEnd();
            spanIndexes.add(start);
            spanIndexes.add(end);
        }

        return spanIndexes;
    }

    /**
     * Lets a null hint add nothing to measured or appended text.
     */
    private String nonNullString(String dataInput) {
        if (dataInput == null) {
            return "";
        }
        return dataInput;
    }

}
