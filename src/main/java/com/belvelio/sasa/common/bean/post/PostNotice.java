/*
 * Holds a post notice record. It adds sender and receiver type codes, tag and op status, and a
 * sender avatar string to the fields inherited from MyNotice. Most fields are public as well as
 * having accessors, so callers can bypass the getters. Only getFromHeadStr adds logic: it falls
 * back to the inherited getFromHeadImg when its own field is empty.
 */
package com.belvelio.sasa.common.bean.post;

import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.util.StringUtils2;

import org.litepal.annotation.Column;

public class PostNotice extends MyNotice {

    public int toAst;

    public int toType;
    public int fromType;
    private int fromActiveType;
    private int toActiveType;
    public int tagStatus;
    public int opType;
    public String fromHeadStr;

    /**
     * LitePal's ignore flag leaves this field out of the table mapping, so the header mark is held
     * only in memory and is not stored or reloaded.
     */
    @Column(ignore = true)
    private boolean isHeader;

    public int getFromActiveType() {
        return fromActiveType;
    }

    public void setFromActiveType(int fromActiveType) {
        this.fromActiveType = fromActiveType;
    }

    public int getToActiveType() {
        return toActiveType;
    }

    public void setToActiveType(int toActiveType) {
        this.toActiveType = toActiveType;
    }

    public int getTagStatus() {
        return tagStatus;
    }

    public void setTagStatus(int tagStatus) {
        this.tagStatus = tagStatus;
    }

    public int getToAst() {
        return toAst;
    }

    public void setToAst(int toAst) {
        this.toAst = toAst;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getFromHeadStr() {
        // Reading the public fromHeadStr field directly skips this fallback and can yield null or
        // an empty string.
        if(StringUtils2.isEmpty(fromHeadStr)){
            return getFromHeadImg();
        }else{
            return fromHeadStr;
        }

    }

    public void setFromHeadStr(String fromHeadStr) {
        this.fromHeadStr = fromHeadStr;
    }

    /**
     * Only the value 15 matches; it is the same number as TYPE_PUBLIC_ACCOUNT_MSG in
     * PostNotificationMsgBean, but here it is written as a literal.
     */
    public static boolean isPublicAccountChat(int chatType) {
        return chatType == 15;
    }
}
