/*
 * Comment editor that recognises @mentions and #labels as the user types. onTextChanged looks at
 * the text up to the end of each edit, finds the last @ or #, and reports a query or a dismissal
 * to the listener so a suggestion list can follow. insertAt replaces the typed fragment with a
 * coloured span that carries a record, and adds that record to a list. atUserParts and labelParts
 * are rebuilt from the spans on selection changes, and a cursor landing inside a span is pushed to
 * its end. insertAt uses atIndex and atTextLength from the last onTextChanged, so an insertion
 * depends on a preceding text change.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveEditTextAtLabel extends AppCompatEditText {

    /**
     * Both set by onTextChanged: the position of the last @ before the edit end, and the length of
     * the @ plus its query; insertAt uses them to remove the typed fragment.
     */
    private int atIndex;
    private int atTextLength;
    private int maxLength;
    private Context context;
    /**
     * Mentions inserted so far. getUpdatedAtPartList replaces this with a new list, so a caller
     * holding the old one does not see later updates.
     */
    public List<LiveCommentSaveBean.HintListDTO> atUserParts = new ArrayList<>();

    /**
     * Position of the last # before the edit end, compared with atIndex to decide whether a
     * mention or a label is being typed.
     */
    private int labelIndex;
    private int labelTextLength;
    public List<PostMomentBean.LabelPart> labelParts = new ArrayList<>();

    public LiveEditTextAtLabel(Context context) {
        super(context);
        this.context = context;
        initMaxLength();
    }

    public LiveEditTextAtLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMaxLength();
    }

    public LiveEditTextAtLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initMaxLength();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    private void initMaxLength() {
        // Read once at construction from an integer resource; reaching it only shows a toast, and
        // the text is not cut here.
        maxLength = context.getResources().getInteger(R.integer.input_max_comment_moment_txt);
    }

    private OnAtChangeListener atChangeListener;

    /**
     * 文本发生改变时
     *
     * @param s      改变后的文本内容
     * @param start  改变的起始位置
     * @param before 被替换的字符数
     * @param count  新增的字符数
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (atChangeListener != null) {
            atChangeListener.onEditChanged();
        }

        //处理超过 文字最大字数
        if (context != null && s != null) {
            // Uses >=, so the toast fires on every change while the text sits at or above the
            // limit, deletions included.
            if (s.length() >= maxLength) {
                ToastUtil.showCustomToastRes(R.string.post_tip_moment_character_limit);
            }
        }


        LogUtils.logWithTag("et_post", "onTextChanged: s = " + s + ", start = " + start + ", before = " + before + ", count = " + count + "--");

        String beforeText = s.toString();
        int textLength = beforeText.length();
        // start + count is the end of the newly inserted text; a deletion at position 0 gives 0
        // and skips parsing. Example: typing 'b' after 'hi @a' gives start 5, count 1, prefix 'hi
        // @ab', atIndex 3 and query 'ab'.
        if (textLength > 0 && (start + count) > 0) {
            //截取到本次改动末尾的字符串
            beforeText = beforeText.substring(0, start + count);
            atIndex = beforeText.lastIndexOf("@");
            labelIndex = beforeText.lastIndexOf("#");
            //自动引入搜索条件，判断@，如果删除了就取消查询
            if (atIndex != -1) {
                //只处理位于最后一个#之后的@
                if (atIndex > labelIndex) {
                    String atText = beforeText.substring(atIndex + 1, start + count);

                    // A match returns from the whole method, so the label pass is skipped too and
                    // no query or dismissal is sent for this change.
                    if (containsAtUser(atText)) {
                        return;
                    }

                    // Counts the @ itself, so insertAt deletes from the @ through the query; for
                    // 'ab' this is 3.
                    atTextLength = atText.length() + 1;
                    if (!TextUtils.isEmpty(atText)) {
                        //传递关键字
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
                // No @ anywhere before the edit end closes any open mention search.
                if (atChangeListener != null) {
                    atChangeListener.onAtDismissed();
                }
            }
        }
        // beforeText is already cut to start + count, so cutting it again to the same end leaves
        // it unchanged.
        if (textLength > 0 && (start + count) > 0) {
            //截取到本次改动末尾的字符串
            beforeText = beforeText.substring(0, start + count);
            atIndex = beforeText.lastIndexOf("@");
            labelIndex = beforeText.lastIndexOf("#");
            //自动引入搜索条件，判断#，如果删除了就取消查询

            if (labelIndex != -1) {
                //只处理位于最后一个@之后的#
                if (atIndex < labelIndex) {
                    String labelText = beforeText.substring(labelIndex + 1, start + count);

                    if (containsLabel(labelText)) {
                        return;
                    }

                    labelTextLength = labelText.length() + 1;
                    if (!TextUtils.isEmpty(labelText)) {
                        //传递关键字
                        if (atChangeListener != null) {
                            // A space ends the label, so the search closes instead of querying.
                            // Example: prefix '#cat fo' gives labelText 'cat fo' and a dismissal.
                            if (labelText.contains(" ")) {
                                atChangeListener.onLabelDismissed();
                            } else {
                                atChangeListener.onLabelQueryChanged(labelText);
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
     * This is a substring test, not an equality test. It returns true if the query contains any
     * inserted user name, so the query 'annabel' matches an earlier mention of 'anna'.
     */
    public boolean containsAtUser(String selectName) {
        if (atUserParts == null || atUserParts.size() <= 0) return false;
        for (int i = 0; i < atUserParts.size(); i++) {
            if (selectName.contains(atUserParts.get(i).getUserName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same substring rule as containsAtUser, applied to label names.
     */
    public boolean containsLabel(String selectName) {
        if (labelParts == null || labelParts.size() <= 0) return false;
        for (int i = 0; i < labelParts.size(); i++) {
            if (selectName.contains(labelParts.get(i).getLabelName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 插入搜索的结果
     *
     * @param from 字符串
     */
    public LiveCommentSaveBean.HintListDTO insertAt(String from, String userName, int memberType) {
        // The record's span bounds start at 0 and are filled in later by getUpdatedAtPartList.
        // Example: text 'hi @ab' with atIndex 3, atTextLength 3 and userName 'abby'. Deleting 3..6
        // leaves 'hi ', and inserting at cursor 3 gives 'hi @abby ' with the span on 3..9.
        Editable editable = getText();
        if (atIndex != -1 && editable != null) {
            int editableLen = editable.length();
            //长度为 -1 时直接删除到最后
            if (atTextLength == -1) {
                editable.delete(atIndex, editableLen);
            } else {
                //需要删除的索引
                int endLen = atIndex + atTextLength;
                //结束位置超出字符串总长度时不删除
                if (endLen <= editableLen) {
                    editable.delete(atIndex, endLen);
                }
            }
        }
        String fullText = "@" + userName + " ";

        //插入查询后的内容
        assert editable != null;
        editable.insert(getSelectionEnd(), fullText);
        // 设置@颜色
        LiveCommentSaveBean.HintListDTO wordPart = new LiveCommentSaveBean.HintListDTO(from, userName, 0, 0, memberType);
        PostColorSpanAt span = new PostColorSpanAt(context.getResources().getColor(R.color.color_main), wordPart);
        // The cursor has moved past the inserted text, so subtracting its length puts start on the
        // @.
        int end = getSelectionEnd();
        int start = end - fullText.length();

        // EXCLUSIVE_EXCLUSIVE keeps characters typed directly before or after the mention out of
        // the span.
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        atUserParts.add(wordPart);
        return wordPart;
    }


    /**
     * Parts count as equal here by span start and end only, not by name.
     */
    public boolean containsLabelPart(List<PostMomentBean.LabelPart> parts, PostMomentBean.LabelPart labelPart) {
        for (PostMomentBean.LabelPart part : parts) {
            if (part.getSpanStart() == labelPart.getSpanStart() && part.getSpanEnd() == labelPart.getSpanEnd()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds labels typed by hand: each # followed by the shortest run up to a whitespace
     * character. Example: in 'go #fun now', the match '#fun ' at 3 gives name 'fun' and end
     * 3+3+2=8, covering '#fun' plus the space. A label at the very end with no trailing whitespace
     * is not found, and parts whose bounds equal one already in labelParts are dropped.
     */
    public List<PostMomentBean.LabelPart> getCustomizeLabel() {
        if (getText() == null) {
            return null;
        }
        String content = getText().toString();
        List<PostMomentBean.LabelPart> parts = new ArrayList<>();

        Matcher matcher = Pattern.compile("#(.*?)\\s").matcher(content);
        while (matcher.find()) {
            String all = matcher.group();
            int start = matcher.start();
            String name = all.replace("#", "").trim();
            if (!TextUtils.isEmpty(name)) {
                int end = start + name.length() + 2;
                PostMomentBean.LabelPart part = new PostMomentBean.LabelPart(null, name, start, end);
                if (!containsLabelPart(labelParts, part)) {
                    parts.add(part);
                }
            }
        }

        return parts;
    }


    /**
     * Returns a flat list of start/end pairs, mentions first and then labels, so even indexes are
     * starts and odd indexes are ends. onSelectionChanged relies on this pairing.
     */
    public List<Integer> getSpanIndexes() {
        List<Integer> startIndexList = new ArrayList<>();
        if (atUserParts != null && atUserParts.size() > 0) {
            for (int i = 0; i < atUserParts.size(); i++) {
                LiveCommentSaveBean.HintListDTO part = atUserParts.get(i);
                int spanStart = part.getSpanStart();
                int spanEnd = part.getSpanEnd();
                startIndexList.add(spanStart);
                startIndexList.add(spanEnd);
            }
        }
        if (labelParts != null && labelParts.size() > 0) {
            List<Integer> spanTopicIndexes = getSpanIndexesLabel();
            if (spanTopicIndexes != null && spanTopicIndexes.size() > 0) {
                startIndexList.addAll(spanTopicIndexes);
            }
        }

        return startIndexList;
    }

    public List<Integer> getSpanIndexesLabel() {
        List<Integer> startIndexList = new ArrayList<>();
        for (int i = 0; i < labelParts.size(); i++) {
            PostMomentBean.LabelPart part = labelParts.get(i);
            int spanStart = part.getSpanStart();
            int spanEnd = part.getSpanEnd();
            startIndexList.add(spanStart);
            startIndexList.add(spanEnd);
        }
        return startIndexList;
    }


    /**
     * Rebuilds the list from the PostColorSpanAt spans still in the text, writing each span's
     * current bounds into its record. A mention whose span was removed with its text drops out.
     */
    public List<LiveCommentSaveBean.HintListDTO> getUpdatedAtPartList() {
        atUserParts = new ArrayList<>();
        Editable editable = getText();
        if (editable != null) {
            int length = editable.length();

            PostColorSpanAt[] spans = editable.getSpans(0, length, PostColorSpanAt.class);
            for (PostColorSpanAt span : spans) {
                if (span != null) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    LiveCommentSaveBean.HintListDTO atPart = span.getAtPart();
                    atPart.setSpanStart(spanStart);
                    atPart.setSpanEnd(spanEnd);
                    atUserParts.add(atPart);
                }
            }
        }
        return atUserParts;
    }

    /**
     * Same rebuild for PostColorSpanLabel spans, then typed labels from getCustomizeLabel are
     * appended. That method dedupes against the list being built here, so a typed label with the
     * same bounds as a span label is not added twice.
     */
    public List<PostMomentBean.LabelPart> getUpdatedLabelPartList() {
        labelParts = new ArrayList<>();
        Editable editable = getText();
        if (editable != null) {
            int length = editable.length();
            PostColorSpanLabel[] spans = editable.getSpans(0, length, PostColorSpanLabel.class);
            for (PostColorSpanLabel span : spans) {
                if (span != null) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    PostMomentBean.LabelPart labelPart = span.getLabelPart();
                    labelPart.setSpanStart(spanStart);
                    labelPart.setSpanEnd(spanEnd);
                    labelParts.add(labelPart);
                }
            }
        }

        List<PostMomentBean.LabelPart> parts = getCustomizeLabel();
        if (parts != null && parts.size() > 0) {
            labelParts.addAll(parts);
        }

        return labelParts;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A list is only refreshed once it holds at least one entry.
        if (atUserParts != null && atUserParts.size() > 0) {
            getUpdatedAtPartList();
        }

        if (labelParts != null && labelParts.size() > 0) {
            getUpdatedLabelPartList();
        }

        List<Integer> spanIndexes = getSpanIndexes();
        if (spanIndexes == null || spanIndexes.size() == 0) {
            return;
        }

        int spanStartTemp = 0;
        try {
            for (int i = 0; i < spanIndexes.size(); i++) {
                if (i % 2 == 0) {
                    spanStartTemp = spanIndexes.get(i);
                } else {
                    //当光标在@或#片段中间时，移动到片段尾部，防止在片段中间插入字符
                    if (spanStartTemp != -1) {
                        // Only a cursor strictly inside a span moves; a cursor exactly at the
                        // start or end stays. Example: with a span on 3..9, a cursor at 5 moves to
                        // 9.
                        if (selStart > spanStartTemp && selStart < spanIndexes.get(i)) {
                            // This re-enters onSelectionChanged; the end does not match there, so
                            // no further change is raised.
                            setSelection(spanIndexes.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取at的监听事件
     */
    public OnAtChangeListener getOnAtChangeListener() {
        return atChangeListener;
    }

    /**
     * 设置at的监听事件
     */
    public void setOnAtChangeListener(OnAtChangeListener atChangeListener) {
        // One listener receives all five callbacks; with null, onTextChanged skips each call.
        this.atChangeListener = atChangeListener;
    }

    /**
     * @ 和 # 输入监听接口
     */
    public interface OnAtChangeListener {

        /**
         * 关闭At查询
         */
        void onAtDismissed();

        /**
         * 传递查询字符条件
         */
        void onAtQueryChanged(String queryStr);


        /**
         * Sent when the # query is empty, contains a space, or an @ follows the last #.
         */
        void onLabelDismissed();

        /**
         * 传递查询字符条件
         */
        void onLabelQueryChanged(String queryStr);

        /**
         * 编辑文本改变监听
         */
        void onEditChanged();

    }
}
