/*
 * Converts mention and label span lists between the PostHintBean and PostLabelBean forms and the
 * PostMomentBean AtPart and LabelPart forms. It also shifts span ranges when text is placed in
 * front of the content. Each conversion builds new beans field by field instead of reusing its
 * inputs.
 */
package com.belvelio.sasa.post;

import com.belvelio.sasa.common.bean.post.PostHintBean;
import com.belvelio.sasa.common.bean.post.PostLabelBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;

import java.util.ArrayList;
import java.util.List;

public class PostSpanConverter {

    /**
     * Copies the hints, sets every copy's userType to the given one and shifts the copies past the
     * nick, then appends a hint for the nick itself covering [0, step). Example: nick Ann gives
     * step 5, a hint at 3..7 becomes 8..12, and the new hint 0..5 is added last. A null list
     * yields only the nick hint, and nick must be non-null.
     */
    public static List<PostHintBean> buildHintsWithNick(List<PostHintBean> list, String nick, String id, int userType) {
        List<PostHintBean> getList = new ArrayList<>();
        if (list != null) {
            for (PostHintBean bean : list) {
                PostHintBean temp = new PostHintBean();
                temp.setNick(bean.getNick());
                temp.setId(bean.getId());
                temp.setStart(bean.getStart());
                temp.setEnd(bean.getEnd());
                temp.setUserType(userType);
                getList.add(temp);
            }
        }

        // The shift is the nick length plus two extra characters.
        int step = nick.length() + 2;
        if (getList.size() > 0) {
            for (PostHintBean bean : getList) {
                bean.setStart(bean.getStart() + step);
                bean.setEnd(bean.getEnd() + step);
            }
        }

        // 添加位于文本开头的线索
        PostHintBean first = new PostHintBean();
        first.setId(id);
        first.setNick(nick);
        first.setUserType(userType);
        first.setStart(0);
        first.setEnd(step);
        getList.add(first);
        return getList;
    }

    /**
     * Applies the same shift as buildHintsWithNick but adds no entry for the prefix. A null list
     * gives an empty list, and prefix must be non-null.
     */
    public static List<PostLabelBean> buildLabelsWithPrefix(List<PostLabelBean> list, String prefix) {
        List<PostLabelBean> getList = new ArrayList<>();
        if (list != null) {
            for (PostLabelBean bean : list) {
                PostLabelBean temp = new PostLabelBean();
                temp.setName(bean.getName());
                temp.setId(bean.getId());
                temp.setStart(bean.getStart());
                temp.setEnd(bean.getEnd());
                getList.add(temp);
            }
        }

        int step = prefix.length() + 2;
        if (getList.size() > 0) {
            for (PostLabelBean bean : getList) {
                bean.setStart(bean.getStart() + step);
                bean.setEnd(bean.getEnd() + step);
            }
        }

        return getList;
    }

    /**
     * Returns null, not an empty list, for null or empty input, so callers must check for null.
     */
    public static List<PostHintBean> toHintBeans(List<PostMomentBean.AtPart> list) {
        List<PostHintBean> getList = null;
        if (list != null && list.size() > 0) {
            getList = new ArrayList<>();

            for (PostMomentBean.AtPart at : list) {
                PostHintBean temp = new PostHintBean();
                temp.setId(at.getUserId());
                temp.setNick(at.getUserName());
                temp.setStart(at.getSpanStart());
                temp.setEnd(at.getSpanEnd());
                temp.setUserType(at.getUserType());
                getList.add(temp);
            }
        }
        return getList;
    }

    /**
     * Follows the same null-for-empty rule as toHintBeans; labels carry no userType.
     */
    public static List<PostLabelBean> toLabelBeans(List<PostMomentBean.LabelPart> list) {
        List<PostLabelBean> getList = null;
        if (list != null && list.size() > 0) {
            getList = new ArrayList<>();

            for (PostMomentBean.LabelPart at : list) {
                PostLabelBean temp = new PostLabelBean();
                temp.setId(at.getLabelId());
                temp.setName(at.getLabelName());
                temp.setStart(at.getSpanStart());
                temp.setEnd(at.getSpanEnd());
                getList.add(temp);
            }
        }
        return getList;
    }

    /**
     * Reverse of toHintBeans, with the same null result for null or empty input.
     */
    public static List<PostMomentBean.AtPart> toAtParts(List<PostHintBean> hints) {
        List<PostMomentBean.AtPart> list = null;
        if (hints != null && hints.size() > 0) {
            list = new ArrayList<>();
            for (PostHintBean h : hints) {
                // The constructor arguments are, in order, id, nick, start, end and userType.
                PostMomentBean.AtPart at = new PostMomentBean.AtPart(h.getId(), h.getNick(), h.getStart(), h.getEnd(), h.getUserType());
                list.add(at);
            }
        }
        return list;
    }

    /**
     * Reverse of toLabelBeans; null or empty input gives null.
     */
    public static List<PostMomentBean.LabelPart> toLabelParts(List<PostLabelBean> hints) {
        List<PostMomentBean.LabelPart> list = null;
        if (hints != null && hints.size() > 0) {
            list = new ArrayList<>();
            for (PostLabelBean h : hints) {
                PostMomentBean.LabelPart label = new PostMomentBean.LabelPart(h.getId(), h.getName(), h.getStart(), h.getEnd());
                list.add(label);
            }
        }
        return list;
    }
}
