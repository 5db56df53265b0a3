/*
 * Edits post text with @ mentions and # topics: as text changes, onTextChanged finds the last '@'
 * or '#' before the edit end and reports the typed query, or a dismissal, through
 * OnAtChangeListener. insertAtPart or insertLabelPart then swaps that query for a colored span
 * backed by an AtPart or LabelPart. atIndex, atTextLength, labelIndex and labelTextLength are
 * shared state written by onTextChanged and read by the insert methods, so an insert relies on the
 * latest text change. onSelectionChanged rebuilds atParts and labelParts from the spans so their
 * positions track edits, and moves a cursor that lands inside a span to its end.
 */
package com.belvelio.sasa.post.business.view.textview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态输入框：支持 @ 与 话题标签 #
 */
public class PostEditTextAtLabelV2 extends AppCompatEditText {
    /**
     * 跟踪@符号在输入内容中的索引
     */
    private int atIndex;

    /**
     * @内容长度
     */
    private int atTextLength;

    /**
     * 话题标签在输入内容中的索引
     */
    private int labelIndex;

    /**
     * 话题label内容长度
     */
    private int labelTextLength;

    /**
     * 监听@变化
     */
    private OnAtChangeListener atChangeListener;

    /**
     * 已选的@parts
     */
    public List<PostMomentBean.AtPart> atParts = new ArrayList<>();

    /**
     * 话题labels
     */
    public List<PostMomentBean.LabelPart> labelParts = new ArrayList<>();

    /**
     * 输入最大长度
     */
    private int maxLength;

    /**
     * Held for resource lookups; the null check in onTextChanged covers any call made before a
     * constructor assigns it.
     */
    private Context context;

    /**
     * Each constructor stores the context before initMaxLength, which needs it to read the
     * resource.
     */
    public PostEditTextAtLabelV2(Context context) {
        super(context);
        this.context = context;
        initMaxLength();
    }

    public PostEditTextAtLabelV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMaxLength();
    }

    public PostEditTextAtLabelV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMaxLength();
    }

    /**
     * Adds no behaviour of its own; watchers registered here are handled entirely by the
     * superclass.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    /**
     * Reads the limit from an integer resource; onTextChanged only compares against it to show a
     * toast and does not cut the text.
     */
    private void initMaxLength() {
        maxLength = context.getResources().getInteger(R.integer.input_max_comment_moment_txt);
    }

    /**
     * 识别 @ 和 # 的触发位置
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Fires on every change, before any @ or # handling and before the early returns below.
        if (atChangeListener != null) {
            atChangeListener.onInputChanged();
        }

        if (context != null && s != null) {
            // The toast repeats on each change while the length is at or above the limit, not only
            // when the limit is first reached.
            if (s.length() >= maxLength) {
                ToastUtil.showCustomToastRes(R.string.post_tip_moment_character_limit);
            }
        }
        LogUtils.logWithTag("et_post", "onTextChanged: s = " + s + ", start = " + start + ", before = " + before + ", count = " + count + "--");

        String inputTxt = s.toString();
        int len = inputTxt.length();

        //处理at：只处理不在标签的@
        if (len > 0 && (start + count > 0)) {
            // Only text up to the end of the inserted run counts, so the search finds the trigger
            // nearest before this edit. Example: 'hi @bo' after typing 'o' gives start 5 and count
            // 1, so beforeText is all six chars, atIndex 3 and labelIndex -1.
            String beforeText = inputTxt.substring(0, (start + count));
            atIndex = beforeText.lastIndexOf("@");
            labelIndex = beforeText.lastIndexOf("#");
            if (atIndex != -1) {
                // An '@' is handled only when it comes after the last '#'; if the '#' is later
                // this block does nothing and the label block below takes over.
                if (atIndex > labelIndex) {
                    // Example continued: substring(4, 6) gives atText 'bo', so atTextLength is 3
                    // and onAtQueryChanged receives 'bo'.
                    String atText = inputTxt.substring(atIndex + 1, (start + count));

                    //如果包含了完整的@username，不作判断
                    if (containsAtName(atText)) return;

                    // Reached only when atText holds no chosen user name; a match returns from the
                    // whole method, so the label block is skipped too. The +1 counts the '@' so
                    // insertAtPart deletes the trigger and the query together.
                    atTextLength = atText.length() + 1;

                    // An empty query, just '@' typed, dismisses the list instead of querying.
                    if (!TextUtils.isEmpty(atText)) {
                        if (atChangeListener != null) {
                            atChangeListener.onAtQueryChanged(atText);
                        }
                        LogUtils.logWithTag("et_post", "beforeText:" + beforeText + "，Index:" + atIndex + "，atText:" + atText);
                    } else {
                        if (atChangeListener != null) {
                            atChangeListener.onAtDismissed();
                        }
                    }
                }
            } else {
                // No '@' exists before the edit point at all.
                if (atChangeListener != null) {
                    atChangeListener.onAtDismissed();
                }
            }
        }


        //处理labels话题：只处理不在at的#
        if (len > 0 && (start + count > 0)) {
            // Recomputed from the same text, so the values match the block above; labelIndex is
            // stored again because insertLabelPart reads it.
            String beforeText = inputTxt.substring(0, (start + count));
            atIndex = beforeText.lastIndexOf("@");
            labelIndex = beforeText.lastIndexOf("#");
            if (labelIndex != -1) {
                // A '#' counts only after the last '@'; when the '@' is later the label list is
                // dismissed, and with no '#' at all nothing is reported.
                if (atIndex < labelIndex) {
                    String labelText = inputTxt.substring(labelIndex + 1, (start + count));

                    //如果包含了完整的话题名，不作判断
                    if (containsLabelName(labelText)) return;

                    // Includes the '#' so insertLabelPart removes trigger and query as one range.
                    labelTextLength = labelText.length() + 1;

                    if (!TextUtils.isEmpty(labelText)) {
                        if (atChangeListener != null) {
                            // A space ends a topic query: '#fun' queries 'fun', while '#fun day'
                            // dismisses.
                            if (!labelText.contains(" ")) {
                                atChangeListener.onLabelQueryChanged(labelText);
                            } else {
                                atChangeListener.onLabelDismissed();
                            }
                        }
                        LogUtils.logWithTag("et_post", "beforeText:" + beforeText + "，Index:" + labelIndex + "，labelText:" + labelText);
                    } else {
                        if (atChangeListener != null) {
                            atChangeListener.onLabelDismissed();
                        }
                    }
                } else {
                    if (atChangeListener != null) {
                        atChangeListener.onLabelDismissed();
                    }
                }
            }


        }
    }


    /**
     * 判断内容是否包含@人名
     *
     * @param atName 待判断内容
     * @return 是否包含@人名
     */
    public boolean containsAtName(String atName) {
        // True when the typed text contains any chosen user name as a substring, e.g. 'bob '
        // contains 'bob'; onTextChanged then stops reporting for this change.
        if (atParts == null || atParts.size() <= 0) {
            return false;
        }

        for (int i = 0; i < atParts.size(); i++) {
            String userName = atParts.get(i).getUserName();
            if (atName.contains(userName))
                return true;
        }
        return false;
    }

    /**
     * 判断内容是否包含已选的label
     *
     * @param labelName 待判断内容
     * @return 是否包含label
     */
    public boolean containsLabelName(String labelName) {
        // Same substring rule, applied to the chosen label names.
        if (labelParts == null || labelParts.size() <= 0) {
            return false;
        }

        for (int i = 0; i < labelParts.size(); i++) {
            String labelName2 = labelParts.get(i).getLabelName();
            if (labelName.contains(labelName2))
                return true;
        }
        return false;
    }

    /**
     * 在光标选择处插入@规则的文本
     *
     * @param id   要@的用户id
     * @param name 要@的用户昵称
     */
    public PostMomentBean.AtPart insertAtPart(String id, String name, int relationId) {
        // The trigger and query found by the latest onTextChanged are deleted first, then '@name '
        // is inserted at the cursor, which ends up after the inserted text, so the span runs from
        // selectEnd minus the content length up to selectEnd. Example: 'hi @bo' with atIndex 3 and
        // atTextLength 3 becomes 'hi ', then 'hi @bob ' with a span over 3..8.
        Editable mEditable = getText();

        if (atIndex != -1 && mEditable != null) {
            int len = mEditable.length();

            // -1 means delete to the end of the text; otherwise the range is deleted only if it
            // still fits inside the current length.
            if (atTextLength == -1) {
                mEditable.delete(atIndex, len);
            } else if (atIndex + atTextLength <= len) {
                //删除@符号和已输入的@name内容
                mEditable.delete(atIndex, (atIndex + atTextLength));
            }
        }

        String content = "@" + name + " ";
        assert mEditable != null;
        mEditable.insert(getSelectionEnd(), content);

        // The part starts at span positions 0 and 0; getUpdatedAtPartList later fills them in from
        // the span.
        PostMomentBean.AtPart atPart = new PostMomentBean.AtPart(id, name, 0, 0, relationId);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge out of the span.
        PostColorSpanAt selectSpan = new PostColorSpanAt(context.getResources().getColor(R.color.color_main), atPart);
        int selectEnd = getSelectionEnd();
        mEditable.setSpan(selectSpan, selectEnd - content.length(), selectEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Added after the insert, so the text change fired by the insert sees the list without
        // this part.
        atParts.add(atPart);

        return atPart;
    }

    /**
     * 在光标选择处插入label话题
     *
     * @param id
     * @param labelName
     * @return
     */
    public PostMomentBean.LabelPart insertLabelPart(String id, String labelName) {
        // A name with a space returns null before any text changes, in line with onTextChanged
        // treating a space as the end of a topic query.
        if (labelName.contains(" ")) return null;

        Editable mEditable = getText();

        // Same delete-then-insert steps as insertAtPart, using labelIndex and labelTextLength.
        if (labelIndex != -1 && mEditable != null) {
            int len = mEditable.length();

            if (labelTextLength == -1) {
                mEditable.delete(labelIndex, len);
            } else if (labelIndex + labelTextLength <= len) {
                //删除#符号和已输入的话题内容
                mEditable.delete(labelIndex, (labelIndex + labelTextLength));
            }
        }

        String content = "#" + labelName + " ";
        assert mEditable != null;
        mEditable.insert(getSelectionEnd(), content);

        PostMomentBean.LabelPart labelPart = new PostMomentBean.LabelPart(id, labelName, 0, 0);

        PostColorSpanLabel selectSpan = new PostColorSpanLabel(context.getResources().getColor(R.color.color_main), labelPart);
        int selectEnd = getSelectionEnd();
        mEditable.setSpan(selectSpan, selectEnd - content.length(), selectEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        labelParts.add(labelPart);

        return labelPart;
    }


    /**
     * 判断内容是否包含有重复标签
     *
     * @param labelParts
     * @param part
     * @return
     */
    public boolean containsSameLabelPart(List<PostMomentBean.LabelPart> labelParts, PostMomentBean.LabelPart part) {
        // Two parts count as the same here only by span start and end, not by name.
        for (PostMomentBean.LabelPart labelPart : labelParts) {
            if (labelPart.getSpanStart() == part.getSpanStart() && labelPart.getSpanEnd() == part.getSpanEnd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户自定义标签
     */
    public List<PostMomentBean.LabelPart> getCustomizeLabel() {
        // Finds topics typed by hand: each '#' followed lazily by characters up to the first
        // whitespace, so a trailing '#fun' with nothing after it is not matched. The end adds 2
        // for the '#' and the whitespace. Example: 'hi #fun x' matches '#fun ' at 3, giving name
        // 'fun' and span 3..8. A bare '# ' gives an empty name and is skipped, and a range equal
        // to one already in labelParts is left out.
        if (getText() == null) return null;

        String inputStr = getText().toString();

        List<PostMomentBean.LabelPart> labelPartList = new ArrayList<>();

        String pattern = "#(.*?)\\s";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(inputStr);

        while (m.find()) {
            String group = m.group();
            int mStart = m.start();
            String labelName = group.replace("#", "").trim();
            if (!TextUtils.isEmpty(labelName)) {
                PostMomentBean.LabelPart newPart = new PostMomentBean.LabelPart(null, labelName, mStart, mStart + labelName.length() + 2);
                if (!containsSameLabelPart(labelParts, newPart)) {
                    labelPartList.add(newPart);
                }
            }
        }

        return labelPartList;
    }


    /**
     * 获取所有span的Index
     *
     * @return list
     */
    public List<Integer> getSpanIndexes() {
        // Pairs are flattened as start, end, start, end, with @ parts first and label parts after;
        // onSelectionChanged reads them two at a time.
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

    /**
     * 刷新@part
     *
     * @return 已选的@列表
     */
    public List<PostMomentBean.AtPart> getUpdatedAtPartList() {
        // Rebuilds the list from the spans now in the text, so parts whose text was deleted drop
        // out and the rest get current positions. A fresh list is assigned rather than cleared, so
        // a list handed out earlier keeps its old contents.
        atParts = new ArrayList<>();

        Editable content = getText();
        if (content != null) {

            int selectEnd = content.length();

            PostColorSpanAt[] spans = content.getSpans(0, selectEnd, PostColorSpanAt.class);
            for (PostColorSpanAt atSpan : spans) {
                if (atSpan != null) {
                    int start = content.getSpanStart(atSpan);
                    int end = content.getSpanEnd(atSpan);
                    //内容更新时，刷新 atPart 的 start、end
                    PostMomentBean.AtPart atPart = atSpan.getAtPart();
                    atPart.setSpanStart(start);
                    atPart.setSpanEnd(end);
                    atParts.add(atPart);
                }
            }

        }
        return atParts;
    }

    /**
     * 刷新labelPart
     *
     * @return 已选的label列表
     */
    public List<PostMomentBean.LabelPart> getUpdatedLabelPartList() {
        // Same rebuild for label spans, then hand-typed topics from getCustomizeLabel are
        // appended; this runs after the spans are collected, so a typed topic with the same range
        // as a span is not added twice.
        labelParts = new ArrayList<>();

        Editable content = getText();
        if (content != null) {

            int selectEnd = content.length();

            PostColorSpanLabel[] spans = content.getSpans(0, selectEnd, PostColorSpanLabel.class);

            for (PostColorSpanLabel labelSpan : spans) {
                if (labelSpan != null) {
                    int start = content.getSpanStart(labelSpan);
                    int end = content.getSpanEnd(labelSpan);
                    //内容更新时，刷新 labelPart 的 start、end
                    PostMomentBean.LabelPart labelPart = labelSpan.getLabelPart();
                    labelPart.setSpanStart(start);
                    labelPart.setSpanEnd(end);
                    labelParts.add(labelPart);
                }
            }

        }

        //用户手动输入的label
        List<PostMomentBean.LabelPart> customizeLabels = getCustomizeLabel();
        if (customizeLabels != null && customizeLabels.size() > 0) {
            labelParts.addAll(customizeLabels);
        }
        return labelParts;
    }

    /**
     * 删除整个@Span
     *
     * @return 是否成功
     */
    public boolean deleteSpanAtCursor() {
        // Removes a whole span when the selection end sits exactly at its end, trying @ spans
        // before label spans and stopping at the first hit. replace edits the Editable in place;
        // the result is set back as the text and the cursor is put where the span began. Returns
        // false when no span ends at the selection end.
        Editable content = getText();
        if (content == null) return false;

        int selectEnd = Selection.getSelectionEnd(content);
        int selectStart = Selection.getSelectionStart(content);

        //删除PostColorSpanAt
        PostColorSpanAt[] spans = content.getSpans(selectStart, selectEnd, PostColorSpanAt.class);
        for (PostColorSpanAt span : spans) {
            if (span != null) {
                int spanStart = content.getSpanStart(span);
                int spanEnd = content.getSpanEnd(span);
                //光标在要删除的PostColorSpanAt后面
                if (selectEnd == spanEnd) {
                    setText(content.replace(spanStart, spanEnd, ""));
                    setSelection(spanStart);
                    // The part is dropped from atParts only when a listener is set.
                    if (getOnAtChangeListener() != null) {
                        getOnAtChangeListener().onAtPartRemoved(span.getAtPart());
                        if (atParts != null) {
                            atParts.remove(span.getAtPart());
                        }
                    }
                    return true;
                }
            }
        }

        //删除PostColorSpanLabel
        PostColorSpanLabel[] spans2 = content.getSpans(selectStart, selectEnd, PostColorSpanLabel.class);
        for (PostColorSpanLabel span : spans2) {
            if (span != null) {
                int spanStart = content.getSpanStart(span);
                int spanEnd = content.getSpanEnd(span);
                //光标在要删除的PostColorSpanLabel后面
                if (selectEnd == spanEnd) {
                    setText(content.replace(spanStart, spanEnd, ""));
                    setSelection(spanStart);
                    if (atChangeListener != null) {
                        atChangeListener.onLabelPartRemoved(span.getLabelPart());
                        if (labelParts != null) {
                            labelParts.remove(span.getLabelPart());
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Both lists are refreshed so span positions match the current text, then the pairs from
        // getSpanIndexes are walked. setSelection calls back into this method; the cursor then
        // sits at a span end, which is not strictly inside, so the repeat moves nothing.
        super.onSelectionChanged(selStart, selEnd);

        //刷新@列表的span位置
        if (atParts != null && atParts.size() > 0) {
            getUpdatedAtPartList();
        }

        //刷新label列表的span位置
        if (labelParts != null && labelParts.size() > 0) {
            getUpdatedLabelPartList();
        }


        List<Integer> indexes = getSpanIndexes();
        if (indexes == null || indexes.size() == 0) return;

        // Even indexes hold a start, odd indexes the matching end.
        int start = 0;
        try {
            for (int i = 0; i < indexes.size(); i++) {
                if (i % 2 == 0) {
                    start = indexes.get(i);
                    continue;
                }
                // A cursor strictly after a span start and before its end is moved to the
                // end. Example: span 3..9 and selStart 5 give setSelection(9).
                if (start != -1 && selStart > start && selStart < indexes.get(i)) {//光标落在span范围内，移动到span的后面
                    setSelection(indexes.get(i));
                }
            }
        } catch (Exception e) {
            // Any exception from the walk is only printed and the method ends.
            e.printStackTrace();
        }
    }

    public OnAtChangeListener getOnAtChangeListener() {
        return atChangeListener;
    }

    public void setOnAtChangeListener(OnAtChangeListener atChangeListener) {
        this.atChangeListener = atChangeListener;
    }

    /**
     * Receives query and dismiss events from onTextChanged, removal events from
     * deleteSpanAtCursor, and onInputChanged on every text change.
     */
    public interface OnAtChangeListener {
        /**
         * 给定关键字后展示用户列表
         *
         * @param query 输入的关键字
         */
        void onAtQueryChanged(String query);

        /**
         * 取消展示@界面
         */
        void onAtDismissed();

        /**
         * 给定关键字后展示话题标题列表
         *
         * @param labelName
         */
        void onLabelQueryChanged(String labelName);

        /**
         * 取消展示话题界面
         */
        void onLabelDismissed();

        /**
         * 移除某个@User
         *
         * @param atPart
         */
        void onAtPartRemoved(PostMomentBean.AtPart atPart);

        /**
         * 移除话题标签
         */
        void onLabelPartRemoved(PostMomentBean.LabelPart labelPart);

        /**
         * 用户输入内容
         */
        void onInputChanged();
    }

    /**
     * Empties both lists in place without touching spans in the text; onSelectionChanged rebuilds
     * only non-empty lists, so positions are not refreshed again until a part is added.
     */
    public void clearParts() {
        if (labelParts != null) {
            labelParts.clear();
        }

        if (atParts != null) {
            atParts.clear();
        }
    }

}
