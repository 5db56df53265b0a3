/*
 * Common view of a chat message for display: sender, content, media size and duration, delivery,
 * read and transfer states, and likes. Only the audio-read flag and the display time string can be
 * written back through it.
 */
package com.belvelio.sasa.common.db.model;

import com.belvelio.sasa.common.bean.MyMessageJson;

public interface IMessage {

    String getMsgId();

    MyMessageJson getMsgJson();

    String getFromUserId();

    String getFromUserName();

    String getFromUserImage();

    boolean isSend();

    String getText();

    int getType();

    long getDuration();

    long getFileSize();

    long getTime();

    int getAudioRead();

    void setAudioRead(int audioRead);

    long getProgress();

    int getMsgState();

    int getMsgRead();

    void setShowTimeString(String text);

    String getShowTimeString();

    int getIsTransmit();

    int getTransferState();

    int getLikeCount();

    boolean isLikeBySelf();
}
