/*
 * An EditText for composing posts that follows "@" mentions and "#" labels as the user types, asks
 * a listener to search for a matching name, and replaces the typed query with a colored span once
 * a name is chosen. onTextChanged stores the position of the trigger symbol and the query length
 * in fields, and insertAtPart and insertLabelPart later use those fields to replace exactly that
 * query. Mention and label parts live in two static lists shared by every instance.
 * getUpdatedAtPartList and getUpdatedLabelPartList refresh those lists from the live spans, and
 * setPartLists with buildSpannedText turns saved offsets back into spans. Whole-span deletion,
 * caret snapping out of spans and URL highlighting also work on those same offsets.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean.AtPart;
import com.belvelio.sasa.common.bean.post.PostMomentBean.LabelPart;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostEditTextAtLabel extends AppCompatEditText implements TextWatcher {

    /**
     * Static, so every instance of the editor in the process shares it. It holds mention parts
     * with their span offsets; getUpdatedAtPartList rebuilds it from the live spans and
     * setPartLists replaces it.
     */
    public static List<AtPart> atParts = new ArrayList<>();
    /**
     * Shared the same way as atParts. After getUpdatedLabelPartList it also holds labels the user
     * typed by hand, as found by getCustomizeLabel.
     */
    public static List<LabelPart> labelParts = new ArrayList<>();
    private Context context;
    /**
     * @事件监听
     */
    private OnAtChangeListener atLabelListener;
    /**
     * Read from an integer resource. Reaching it only shows a toast on each change; the text is
     * not cut here.
     */
    private int maxTextLength;
    /**
     * Set by onTextChanged to the last '@' before the end of the change, or -1 if there is none.
     * insertAtPart reads it to find where the typed query starts.
     */
    int atSymbolIndex;//@的位置
    int labelSymbolIndex;//#的位置
    int atTextLength;
    int labelTextLength;
    /**
     * While true, onTextChanged still reports onEditorTextChanged but skips the limit toast and
     * both the mention and label scans.
     */
    private boolean textWatcherPaused;//暂停监听事件

    public void setPauseTextWatcher(boolean pauseTextWatcher) {
        this.textWatcherPaused = pauseTextWatcher;
    }

    public PostEditTextAtLabel(Context context) {
        super(context);
        this.context = context;
        initEditor();
    }

    public PostEditTextAtLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initEditor();
    }

    public PostEditTextAtLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initEditor();
    }


    /**
     * Every Editable this view creates comes from the factory below, so each one carries an
     * AtSpanWatcher over its whole text and span moves are reported to it.
     */
    private void initEditor() {

        maxTextLength = context.getResources().getInteger(R.integer.input_max_post_moment_txt);
        // 监听span的变化
        setEditableFactory(new AtEditableFactory(new AtSpanWatcher()));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Only acts on span position changes; additions and removals are ignored. Being static, it
     * keeps no reference to the editor.
     */
    static class AtSpanWatcher implements SpanWatcher {

        @Override
        public void onSpanAdded(Spannable spannable, Object o, int i, int i1) {

        }

        @Override
        public void onSpanRemoved(Spannable spannable, Object o, int i, int i1) {

        }

        /**
         * Runs for every span whose range moves while the watcher is attached, including the
         * watcher's own marker span.
         */
        @Override
        public void onSpanChanged(Spannable spannable, Object what,//代表Span
                                  int ostart,//旧的起始位置
                                  int oend,//旧的结束位置
                                  int nstart,//新的起始位置
                                  int nend//新的结束位置
        ) {
            //监听span的字符变化
            int spanEnd = spannable.getSpanEnd(what);
            int spanStart = spannable.getSpanStart(what);
            // A negative start or end means the span is no longer attached to this text, so there
            // is nothing to check.
            if (spanStart < 0 || spanEnd < 0)
                return;

            // When the moved span is an AtPart and its text no longer contains an '@', for example
            // after the '@' was deleted, the first PostColorSpanAt in that range is removed. The
            // break limits this to one span per change.
            if (what instanceof PostMomentBean.AtPart) {// span范围内没有@字符，就删掉span
                String content = spannable.subSequence(spanStart, spanEnd).toString();
                if (!content.contains("@")) {
                    PostColorSpanAt[] ats = spannable.getSpans(spanStart, spanEnd, PostColorSpanAt.class);
                    for (PostColorSpanAt at : ats) {
                        if (null != at) {
                            spannable.removeSpan(at);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the source in a SpannableStringBuilder and attaches the watcher as a NoCopySpan, so
     * copies of the text do not carry it.
     */
    class AtEditableFactory extends Editable.Factory {
        private NoCopySpan spanMarker;

        AtEditableFactory(NoCopySpan spanMarker) {
            this.spanMarker = spanMarker;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            SpannableStringBuilder result = new SpannableStringBuilder(source);
            // INCLUSIVE_INCLUSIVE lets the marker grow with text typed at either end, so it keeps
            // covering the whole content.
            result.setSpan(spanMarker, 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return result;
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sent before the pause check, so the listener hears about every change, even while
        // paused.
        if (null != atLabelListener) {
            atLabelListener.onEditorTextChanged();
        }

        if (textWatcherPaused) return;

        // Fires on every change while the text is at or above the limit, not only when the limit
        // is first reached.
        if (context != null && s != null && s.length() >= maxTextLength) {
            ToastUtil.showCustomToastRes(R.string.post_tip_moment_character_limit);
        }

        LogUtils.logWithTag("et_post", "onTextChanged: s = " + s
                + ", start = " + start
                + ", before = " + before
                + ", count = " + count + "--");
        String txt = s.toString();
        int length = txt.length();

        //@输入时实时
        if (length > 0 && start + count > 0) {
            String beforeText = txt.substring(0, start + count);
            atSymbolIndex = beforeText.lastIndexOf("@");
            labelSymbolIndex = beforeText.lastIndexOf("#");

            // With no '@' before the caret, mention suggestions are closed. When '#' comes after
            // the last '@', neither branch runs and mention state is left alone.
            if (atSymbolIndex == -1) {
                if (null != atLabelListener) {
                    atLabelListener.onAtDismissed();
                }
            } else if (atSymbolIndex > labelSymbolIndex) {
                //@位置之后到光标
                String atText = txt.substring(atSymbolIndex + 1, start + count);
                //存在已添加的用户名就跳过
                if (hasAtUserName(atText)) return;

                // When the query already contains a stored user name, the method returns at once,
                // so the label pass is skipped too and a finished mention opens no new search.
                // Otherwise the length is stored for insertAtPart.
                atTextLength = atText.length() + 1;
                // A lone '@' with nothing after it gives an empty query, which dismisses
                // suggestions instead of searching for "".
                if (!TextUtils.isEmpty(atText)) {
                    if (null != atLabelListener) {
                        atLabelListener.onAtSearch(atText);
                    }
                    LogUtils.logWithTag("et_post",
                            "beforeText:" + beforeText + "，Index:" + atSymbolIndex + "，atText:" + atText);
                } else {
                    if (null != atLabelListener) {
                        atLabelListener.onAtDismissed();
                    }
                }
            }
        }

        //#输入时实时
        if (length > 0 && start + count > 0) {
            // Same prefix and indexes as the mention pass, computed again from the same input, so
            // the fields end with the same values.
            String beforeText = txt.substring(0, start + count);
            atSymbolIndex = beforeText.lastIndexOf("@");
            labelSymbolIndex = beforeText.lastIndexOf("#");

            // With no '#' before the caret, the label pass makes no callback at all.
            if (labelSymbolIndex != -1) {
                if (atSymbolIndex < labelSymbolIndex) {
                    //#位置之后到光标
                    String labelText = txt.substring(labelSymbolIndex + 1, start + count);
                    //存在已添加的标签就跳过
                    if (hasLabelName(labelText)) return;

                    // A query that already holds a stored label returns from the method just as in
                    // the mention pass; otherwise the length (query plus '#') is kept for
                    // insertLabelPart.
                    labelTextLength = labelText.length() + 1;
                    if (!TextUtils.isEmpty(labelText)) {
                        if (null != atLabelListener) {
                            // A space ends a label query: "#foo" searches, while "#foo bar"
                            // dismisses, matching insertLabelPart's refusal of names with spaces.
                            if (!labelText.contains(" ")) {
                                atLabelListener.onLabelSearch(labelText);
                            } else {
                                atLabelListener.onLabelDismissed();
                            }
                        }
                        LogUtils.logWithTag("et_post",
                                "beforeText:" + beforeText + "，Index:" + labelSymbolIndex + "，labelText:" + labelText);
                    } else {
                        if (null != atLabelListener) {
                            atLabelListener.onLabelDismissed();
                        }
                    }
                } else {
                    if (null != atLabelListener) {
                        atLabelListener.onLabelDismissed();
                    }
                }
            }
        }
    }

    /**
     * Matches by substring, so a stored name anywhere in the query counts; stored "bo" also
     * matches the query "bob". An empty list gives false.
     */
    public boolean hasAtUserName(String atText) {
        if (atParts != null && atParts.size() > 0) {
            for (int index = 0; index < atParts.size(); index++) {
                if (atText.contains(atParts.get(index).getUserName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same substring rule as hasAtUserName, applied to label names.
     */
    public boolean hasLabelName(String labelText) {
        if (labelParts != null && labelParts.size() > 0) {
            for (int index = 0; index < labelParts.size(); index++) {
                if (labelText.contains(labelParts.get(index).getLabelName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * @param userName 插入
     */
    public AtPart insertAtPart(String type, String userName, int groupId) {

        // Replaces the query found by the latest onTextChanged with "@name " and colors it. For
        // "hi @bo" with the caret at 6, 3..6 is deleted to give "hi ", then "@bob " is inserted at
        // the caret, giving a span over 3..8. It must follow a search callback, or the stored
        // index and length are stale.
        Editable text = getText();

        if (atSymbolIndex != -1 && text != null) {
            int txtLength = text.length();
            // A length of -1 deletes from the '@' to the end. Otherwise the deletion happens only
            // when the range still lies inside the text, so stale values cannot point past the
            // end.
            if (atTextLength == -1) {
                text.delete(atSymbolIndex, txtLength);
            } else if (atSymbolIndex + atTextLength <= txtLength) {
                text.delete(atSymbolIndex, atSymbolIndex + atTextLength);
            }
        }

        String userNameStr = "@" + userName + " ";
        assert text != null;
        // Inserted at the selection end, which after the deletion is normally where the query used
        // to be.
        text.insert(this.getSelectionEnd(), userNameStr);

        // Offsets start at 0,0; the real ones are written from the span by getUpdatedAtPartList.
        AtPart atPart = new AtPart(type, userName, 0, 0, groupId);
        PostColorSpanAt colorSpanAt = new PostColorSpanAt(context.getResources().getColor(R.color.color_main), atPart);
        int selectionEnd = this.getSelectionEnd();
        // The start is worked back from the caret after insertion, and the span includes the
        // trailing space. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
        text.setSpan(colorSpanAt, selectionEnd - userNameStr.length(), selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Once in the static list, hasAtUserName sees this name and stops a new search for it.
        atParts.add(atPart);
        return atPart;
    }


    /**
     * Follows the same steps as insertAtPart with '#'. A name containing a space returns null
     * before the text is touched.
     */
    public LabelPart insertLabelPart(String type, String labelName) {
        if (labelName.contains(" ")) return null;

        Editable text = getText();

        if (labelSymbolIndex != -1 && text != null) {
            int txtLength = text.length();
            if (labelTextLength == -1) {
                text.delete(labelSymbolIndex, txtLength);
            } else if (labelSymbolIndex + labelTextLength <= txtLength) {
                text.delete(labelSymbolIndex, labelSymbolIndex + labelTextLength);
            }
        }

        String labelNameStr = "#" + labelName + " ";
        assert text != null;
        text.insert(this.getSelectionEnd(), labelNameStr);

        LabelPart labelPart = new LabelPart(type, labelName, 0, 0);
        PostColorSpanLabel colorSpanLabel = new PostColorSpanLabel(context.getResources().getColor(R.color.color_main), labelPart);
        int selectionEnd = this.getSelectionEnd();
        text.setSpan(colorSpanLabel, selectionEnd - labelNameStr.length(), selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        labelParts.add(labelPart);

        return labelPart;
    }

    // 判断labelParts中是否存在start和end都与labelPart相同的元素
    public boolean isDuplicateLabel(List<LabelPart> labelParts, LabelPart labelPart) {
        // Compares offsets only; names are ignored, so two labels over the same range count as
        // duplicates.
        for (LabelPart part : labelParts) {
            if (part.getSpanStart() == labelPart.getSpanStart() && part.getSpanEnd() == labelPart.getSpanEnd()) {
                return true; // 如果找到具有相同start和end的元素，则返回true
            }
        }
        return false; // 否则返回false
    }

    //获取自定义标签
    public List<LabelPart> getCustomizeLabel() {
        // Finds labels typed by hand: a '#' followed by the shortest run of characters up to the
        // first whitespace. A label at the very end with no whitespace after it is not found. Each
        // one gets a null type, and any whose range matches a part already in labelParts is
        // skipped.
        if (getText() == null)
            return null;

        String content = getText().toString();
        List<LabelPart> customizeLabels = new ArrayList<>();

        String regex = "#(.*?)\\s";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String label = matcher.group();
            int start = matcher.start();
            String labelName = label.replace("#", "").trim();
            if (!TextUtils.isEmpty(labelName)) {
                // "#cat here" matches "#cat " at 0. The name is "cat" and the end is 0 + 3 + 2 =
                // 5, covering '#', the name and the space, the same range insertLabelPart gives
                // its span.
                LabelPart labelPart = new LabelPart(null, labelName, start, start + labelName.length() + 2);
                // When called from getUpdatedLabelPartList, labelParts already holds the
                // span-based labels, so chosen labels are not added twice.
                if (!isDuplicateLabel(labelParts, labelPart)) {
                    customizeLabels.add(labelPart);
                }
            }
        }
        return customizeLabels;
    }

    /**
     * @设置 atPartList,labelPartList
     */
    public void setPartLists(List<AtPart> atParts, List<LabelPart> labelParts) {
        // A null argument keeps the current static list. The current text is then set again
        // through buildSpannedText, so the saved offsets must match this text.
        if (getText() == null)
            return;

        if (null != atParts) {
            PostEditTextAtLabel.atParts = atParts;
        }

        if (null != labelParts) {
            PostEditTextAtLabel.labelParts = labelParts;
        }

        if (null != atParts || null != labelParts) {
            // setText goes through the editable factory, so the rebuilt text gets a new
            // AtSpanWatcher.
            setText(buildSpannedText(getText().toString()));
        }
    }

    /**
     * Offsets come in pairs from getSpanIndexes: even positions are starts, odd positions are
     * ends. A range starting with '@' gets a mention span bound to the AtPart with exactly those
     * offsets, and a range starting with '#' gets a label span. Any other range is left plain.
     */
    private SpannableString buildSpannedText(String content) {
        if ((atParts == null || atParts.size() == 0) && (labelParts == null || labelParts.size() == 0)) {
            // With no parts at all, only URLs are marked.
            return applyUrlSpans(new SpannableString(content), getSpanIndexes());
        } else {
            List<Integer> spanIndexes = getSpanIndexes();
            SpannableString spannableContent = new SpannableString(content);

            // URLs are marked first and given the part ranges, so links lying inside a mention or
            // label range are left out.
            spannableContent = applyUrlSpans(spannableContent, getSpanIndexes());
            if (spanIndexes == null || spanIndexes.size() == 0)
                return spannableContent;

            int start = 0;
            for (int i = 0; i < spanIndexes.size(); i++) {
                if (i % 2 == 0) {
                    start = spanIndexes.get(i);
                } else {
                    String part = content.substring(start, spanIndexes.get(i));
                    if (part.startsWith("@")) {
                        PostMomentBean.AtPart atPart = findAtPartBySpan(start, spanIndexes.get(i));
                        PostColorSpanAt spanAt = new PostColorSpanAt(context.getResources().getColor(R.color.color_main), atPart);
                        spannableContent.setSpan(spanAt, start, spanIndexes.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (part.startsWith("#")) {
                        LabelPart labelPart = findLabelPartBySpan(start, spanIndexes.get(i));
                        PostColorSpanLabel spanLabel = new PostColorSpanLabel(context.getResources().getColor(R.color.color_main), labelPart);
                        spannableContent.setSpan(spanLabel, start, spanIndexes.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            return spannableContent;
        }
    }

    /**
     * Linear search by exact start and end; returns null when no part matches.
     */
    public AtPart findAtPartBySpan(int start, int end) {
        for (AtPart part : atParts) {
            if (part.getSpanStart() == start && part.getSpanEnd() == end)
                return part;
        }
        return null;
    }

    public LabelPart findLabelPartBySpan(int start, int end) {
        for (LabelPart part : labelParts) {
            if (part.getSpanStart() == start && part.getSpanEnd() == end)
                return part;
        }
        return null;
    }

    /**
     * Returns a flat list such as [s0, e0, s1, e1]: mention pairs first, then label pairs,
     * unsorted. Callers read it by even and odd position.
     */
    public List<Integer> getSpanIndexes() {
        List<Integer> spanIndexesList = new ArrayList<>();
        if (atParts != null && atParts.size() > 0) {
            for (int i = 0; i < atParts.size(); i++) {
                AtPart part = atParts.get(i);
                int spanStartAt = part.getSpanStart();
                int spanEndAt = part.getSpanEnd();
                spanIndexesList.add(spanStartAt);
                spanIndexesList.add(spanEndAt);
            }
        }
        if (labelParts != null && labelParts.size() > 0) {
            List<Integer> spanIndexesLabelList = getSpanIndexesLabel();
            if (spanIndexesLabelList != null && spanIndexesLabelList.size() > 0) {
                spanIndexesList.addAll(spanIndexesLabelList);
            }
        }
        return spanIndexesList;
    }

    /**
     * Expects labelParts to be non-null; getSpanIndexes checks this before calling.
     */
    public List<Integer> getSpanIndexesLabel() {
        List<Integer> spanIndexesList = new ArrayList<>();
        for (int i = 0; i < labelParts.size(); i++) {
            LabelPart part = labelParts.get(i);
            int spanStart = part.getSpanStart();
            int spanEnd = part.getSpanEnd();
            spanIndexesList.add(spanStart);
            spanIndexesList.add(spanEnd);
        }
        return spanIndexesList;
    }

    /**
     * Builds the static list again from the PostColorSpanAt spans now in the text, so offsets
     * follow later edits and parts whose span is gone drop out. The static list itself is
     * returned.
     */
    public List<AtPart> getUpdatedAtPartList() {
        //每次先清空保存的AtParts
        atParts = new ArrayList<>();

        Editable text = getText();
        if (text != null) {
            int txtLength = text.length();

            // 获取所有PostColorSpanAt对象
            PostColorSpanAt[] ats = text.getSpans(0, txtLength, PostColorSpanAt.class);
            for (PostColorSpanAt at : ats) {
                if (null != at) {
                    int spanStart = text.getSpanStart(at);
                    int spanEnd = text.getSpanEnd(at);
                    AtPart atPart = at.getAtPart();
                    // Updates the same AtPart objects the spans hold, so any other holder of these
                    // objects also sees the new offsets.
                    atPart.setSpanStart(spanStart);
                    atPart.setSpanEnd(spanEnd);
                    atParts.add(atPart);
                }
            }
        }
        return atParts;
    }

    /**
     * Does the same as getUpdatedAtPartList for label spans, then adds labels typed by hand.
     */
    public List<LabelPart> getUpdatedLabelPartList() {
        //每次先清空保存的label
        labelParts = new ArrayList<>();

        Editable text = getText();
        if (text != null) {
            int txtLength = text.length();

            // 获取所有PostColorSpanLabel对象
            PostColorSpanLabel[] ats = text.getSpans(0, txtLength, PostColorSpanLabel.class);
            for (PostColorSpanLabel at : ats) {
                if (null != at) {
                    int spanStart = text.getSpanStart(at);
                    int spanEnd = text.getSpanEnd(at);
                    LabelPart labelPart = at.getLabelPart();
                    labelPart.setSpanStart(spanStart);
                    labelPart.setSpanEnd(spanEnd);
                    labelParts.add(labelPart);
                }
            }
        }

        // Runs after the span-based labels are in place, so getCustomizeLabel can filter against
        // them by range.
        List<LabelPart> customizeLabelParts = getCustomizeLabel();
        if (customizeLabelParts != null && customizeLabelParts.size() > 0) {
            labelParts.addAll(customizeLabelParts);
        }
        return labelParts;
    }

    /**
     * @插入
     */
    public List<AtPart> shiftAndAddAtPart(List<AtPart> oldAtParts, String userName, String type, int groupId, int insertPosition) {
        // Shifts each existing part by insertPosition, then adds a new part with start 2 and end
        // insertPosition - 1. With insertPosition 8, [0..5] becomes [8..13] and [2..7] is added. A
        // null list is replaced by a new one; otherwise the given list is changed and returned.
        if (oldAtParts == null)
            oldAtParts = new ArrayList<>();

        // 遍历AtPart列表，将每个元素的spanStart和spanEnd都偏移insertPosition
        for (AtPart part : oldAtParts) {
            part.setSpanStart(part.getSpanStart() + insertPosition);
            part.setSpanEnd(part.getSpanEnd() + insertPosition);
        }

        // 添加新的AtPart
        oldAtParts.add(new AtPart(type, userName, 2, insertPosition - 1, groupId));

        return oldAtParts;
    }

    //插入
    public List<LabelPart> shiftLabelParts(List<LabelPart> oldParts, int insertPosition) {
        // A null or empty list returns null rather than an empty list. Otherwise the parts are
        // shifted in place.
        if (oldParts == null || oldParts.size() == 0) return null;
        // 遍历LabelPart列表，将每个元素的spanStart和spanEnd都偏移insertPosition
        for (LabelPart part : oldParts) {
            part.setSpanStart(part.getSpanStart() + insertPosition);
            part.setSpanEnd(part.getSpanEnd() + insertPosition);
        }
        return oldParts;
    }

    //删除当前光标所在位置的span，删除了@Span或#Span时返回true
    public static boolean deleteSpanAtCursor(PostEditTextAtLabel editText) {
        // Mention spans touching the selection are checked first, then label spans. The first span
        // that ends exactly at the selection end has its whole text removed and the caret put at
        // its start. For "hi @bob " with the caret at 8 and a span over 3..8, the text becomes "hi
        // " with the caret at 3. False means nothing was removed.
        Editable editable = editText.getText();
        if (editable == null)
            return false;

        int end = Selection.getSelectionEnd(editable);
        int start = Selection.getSelectionStart(editable);

        // 获取所有PostColorSpanAt对象
        PostColorSpanAt[] ats = editable.getSpans(start, end, PostColorSpanAt.class);
        for (PostColorSpanAt at : ats) {
            if (null != at) {
                int spanStart = editable.getSpanStart(at);
                int spanEnd = editable.getSpanEnd(at);
                // 判断光标是否位于此Span末尾
                if (end == spanEnd) {
                    // 删除此@Span所表示的内容，并将光标移到其起始位置
                    editText.setText(editable.replace(spanStart, spanEnd, ""));
                    editText.setSelection(spanStart);

                    if (null != editText.atLabelListener) {
                        editText.atLabelListener.onAtPartRemoved(at.getAtPart());
                        if (atParts != null) {
                            atParts.remove(at.getAtPart());
                        }
                    }

                    return true;
                }
            }
        }

        PostColorSpanLabel[] labels = editable.getSpans(start, end, PostColorSpanLabel.class);
        for (PostColorSpanLabel label : labels) {
            if (null != label) {
                int spanStart = editable.getSpanStart(label);
                int spanEnd = editable.getSpanEnd(label);
                if (end == spanEnd) {
                    editText.setText(editable.replace(spanStart, spanEnd, ""));
                    editText.setSelection(spanStart);

                    if (null != editText.atLabelListener) {
                        editText.atLabelListener.onLabelPartRemoved(label.getLabelPart());
                        if (labelParts != null) {
                            labelParts.remove(label.getLabelPart());
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Part positions are first refreshed from the live spans. Then, if the caret start lies after
     * a span's start and before its end, it is moved to that end, so the caret never rests
     * inside a mention or label. For a span over 4..9, a tap at 6 puts the caret at 9.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (atParts != null && atParts.size() > 0) {
            getUpdatedAtPartList();
        }

        if (labelParts != null && labelParts.size() > 0) {
            getUpdatedLabelPartList();
        }

        // Offsets come from the lists refreshed just above. A pair whose start is -1 belongs to a
        // detached span and is skipped.
        List<Integer> spanIndexes = getSpanIndexes();
        if (spanIndexes == null || spanIndexes.size() == 0)
            return;

        int start = 0;
        // setSelection calls this method again. With the caret now at the span's end, the strict
        // "<" test fails, so the repeat stops. Any exception is printed, not thrown.
        try {
            for (int i = 0; i < spanIndexes.size(); i++) {
                if (i % 2 == 0) {
                    start = spanIndexes.get(i);
                } else {
                    if (start != -1) {
                        if (selStart > start && selStart < spanIndexes.get(i)) {
                            setSelection(spanIndexes.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnAtChangeListener(OnAtChangeListener listener) {
        atLabelListener = listener;
    }

    /**
     * The search and dismiss calls come from onTextChanged, the removal calls from
     * deleteSpanAtCursor, and onEditorTextChanged is sent on every text change.
     */
    public interface OnAtChangeListener {
        void onAtSearch(String name);

        void onAtDismissed();

        void onAtPartRemoved(AtPart atPart);

        void onLabelPartRemoved(LabelPart labelPart);

        void onEditorTextChanged();

        void onLabelSearch(String labelName);

        void onLabelDismissed();
    }

    public SpannableString applyUrlSpans(SpannableString spannableContent, List<Integer> spanIndexes) {// 为文本中的链接设置Span
        String regex = "((http[s]?|ftp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|" + "(www.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|" + "(((http[s]?|ftp)://|)((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|" + "((1\\d{2})|([1-9]?\\d))))(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableContent);
        while (matcher.find()) {
            String url = matcher.group();
            int start = matcher.start();
            int end = start + url.length();
            if (spanIndexes == null || spanIndexes.size() == 0) {
                LinkSpan spanUrl = new LinkSpan(getContext(), getContext().getResources().getColor(R.color.color_main), url);
                spannableContent.setSpan(spanUrl, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int beforeStart = 0;
                for (int i = 0; i < spanIndexes.size(); i++) {
                    if (i % 2 == 0) {
                        beforeStart = spanIndexes.get(i);
                    } else {
                        if (spannableContent.length() >= spanIndexes.get(i)) {
                            if (start < beforeStart || end > spanIndexes.get(i)) {
                                LinkSpan spanUrl = new LinkSpan(getContext(), getContext().getResources().getColor(R.color.color_main), url);
                                spannableContent.setSpan(spanUrl, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            // Moves the caret to the end of each match in turn, so it ends after the last URL
            // found.
            setSelection(end);
        }
        return spannableContent;
    }

    /**
     * Only the first match is looked at. With isEnd, it is returned only when the text contains it
     * followed by a space somewhere. Empty content or no match gives "".
     */
    public String extractUrl(String content, boolean isEnd) {
        if (StringUtils2.isNotEmpty(content)) {
            StringBuilder str = new StringBuilder();
            String regex = "((http[s]?|ftp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|"
                    + "(www.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|"
                    + "(((http[s]?|ftp)://|)((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|"
                    + "((1\\d{2})|([1-9]?\\d))))(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);

            if (matcher.find()) {
                str.append(matcher.group());
                String url = str.toString();
                if (StringUtils2.isNotEmpty(url)) {
                    if (isEnd) {
                        if (content.contains(url + " ")) {
                            return url;
                        }
                    } else {
                        if (content.contains(url)) {
                            return url;
                        }
                    }
                }
            }
        }
        return "";
    }

    public void setSelectionByUrlIndex(boolean isEnd) {
        Editable editable = this.getText();
        if (editable == null)
            return;

        int selectIndex = 0;
        String content = editable.toString();
        if (StringUtils2.isNotEmpty(content)) {
            StringBuilder str = new StringBuilder();
            String regex = "((http[s]?|ftp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|"
                    + "(www.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,62})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)|"
                    + "(((http[s]?|ftp)://|)((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|"
                    + "((1\\d{2})|([1-9]?\\d))))(:\\d+)?(/[a-zA-Z0-9.\\-~!@#$%^&*+?:_/=<>]*)?)";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);

            if (matcher.find()) {
                str.append(matcher.group());
                String url = str.toString();
                if (StringUtils2.isNotEmpty(url)) {
                    if (isEnd) {
                        if (content.contains(url + " ")) {
                            selectIndex = matcher.end() + 1;
                        }
                    } else {
                        if (content.contains(url)) {
                            selectIndex = matcher.end();
                        }
                    }
                }
            }
        }

        if (selectIndex != 0) {
            setSelection(selectIndex);
        }
    }
}
