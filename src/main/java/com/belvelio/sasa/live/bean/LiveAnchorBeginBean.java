/*
 * Holds plain values through getters and setters with no validation or derivation: ids,
 * description, theme, module type, tokens, channel, creation time, permission and admin strings,
 * an isStarAccount int, a stream key, a service address and a stream type. Nothing links one field
 * to another; each setter replaces only its own field.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class LiveAnchorBeginBean implements Serializable {

    private String userId;

    private String description;
    private String theme;
    private String moduleType;
    private String liveId;
    private String rtcToken;
    private String rtmToken;
    /**
     * Typed Object, so it keeps whatever value is assigned, with no conversion to a string or
     * number.
     */
    private Object channelId;
    private long createTime;
    /**
     * Kept as strings, like isAdmin; the bean does not interpret their contents.
     */
    private String allowSpeak;
    private String allowWatch;
    private String isAdmin;

    /**
     * Unlike the string flags above, this one is an int and defaults to 0.
     */
    private int  isStarAccount;

    private String streamKey;
    private String serviceAddress;

    /**
     * Also an int defaulting to 0; its values are not interpreted here.
     */
    private int streamType;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public void setRtmToken(String rtmToken) {
        this.rtmToken = rtmToken;
    }

    public Object getChannelId() {
        return channelId;
    }

    public void setChannelId(Object channelId) {
        this.channelId = channelId;
    }

    /**
     * The field is a primitive long, so this getter boxes it and never returns null; an unset time
     * reads as 0.
     */
    public Long getCreateTime() {
        return createTime;
    }

    /**
     * The argument is unboxed into the long field, so passing null throws NullPointerException.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getAllowSpeak() {
        return allowSpeak;
    }

    public void setAllowSpeak(String allowSpeak) {
        this.allowSpeak = allowSpeak;
    }

    public String getAllowWatch() {
        return allowWatch;
    }

    public void setAllowWatch(String allowWatch) {
        this.allowWatch = allowWatch;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsStarAccount() {
        return isStarAccount;
    }

    public void setIsStarAccount(int isStarAccount) {
        this.isStarAccount = isStarAccount;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
