package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

/** A live comment as saved by /live-agora/comment/save. */
public class LiveCommentSaveBean implements Serializable {

    private String id;
    private String liveId;
    private String msgId;
    private String fromUserId;
    private String fromUserType;
    private String toUserId;
    private String toUserType;
    private String type;
    private String moduleType;
    private String createTime;
    private String content;
    private List<HintListDTO> hintList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserType() {
        return toUserType;
    }

    public void setToUserType(String toUserType) {
        this.toUserType = toUserType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<HintListDTO> getHintList() {
        return hintList;
    }

    public void setHintList(List<HintListDTO> hintList) {
        this.hintList = hintList;
    }


    /** A mention inside the comment: the user and the span of "@name" in the text. */
    public static class HintListDTO implements Serializable {

        private String userId;
        private String userName;
        private int spanStart;
        private int spanEnd;
        private int userType;

        public HintListDTO(String userId, String userName, int spanStart, int spanEnd, int userType) {
            this.userId = userId;
            this.userName = userName;
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
            this.userType = userType;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getSpanStart() {
            return spanStart;
        }

        public void setSpanStart(int spanStart) {
            this.spanStart = spanStart;
        }

        public int getSpanEnd() {
            return spanEnd;
        }

        public void setSpanEnd(int spanEnd) {
            this.spanEnd = spanEnd;
        }

        public int getUserType() {
            return userType;
        }
    }
}
