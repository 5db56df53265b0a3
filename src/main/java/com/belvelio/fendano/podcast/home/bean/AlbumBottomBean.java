/*
 * Holds one audio item's name, description and image url, its audio, album and creator ids, and a
 * list of related records. The constructor sets every field, and each one can be replaced later
 * through its setter. Nothing here checks or copies input, so any field may be null.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also needs the list object and each RecordsBean in it to be
 * serializable; otherwise writing fails with NotSerializableException.
 */
public class AlbumBottomBean implements Serializable {
    private String audioName;
    private String audioDes;
    private String audioImageUrl;
    private String audioId;
    private String albumId;
    private String creatorId;
    private List<RecordsBean> mRecords_beans_list;

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getmRecords_beans_list.
     */
    public AlbumBottomBean(String audioName, String audioDes, String audioImageUrl, String audioId, String albumId, String creatorId, List<RecordsBean> mRecords_beans_list) {
        this.audioName = audioName;
        this.audioDes = audioDes;
        this.audioImageUrl = audioImageUrl;
        this.audioId = audioId;
        this.albumId = albumId;
        this.creatorId = creatorId;
        this.mRecords_beans_list = mRecords_beans_list;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioDes() {
        return audioDes;
    }

    public void setAudioDes(String audioDes) {
        this.audioDes = audioDes;
    }

    public String getAudioImageUrl() {
        return audioImageUrl;
    }

    public void setAudioImageUrl(String audioImageUrl) {
        this.audioImageUrl = audioImageUrl;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public List<RecordsBean> getmRecords_beans_list() {
        return mRecords_beans_list;
    }

    public void setmRecords_beans_list(List<RecordsBean> mRecords_beans_list) {
        this.mRecords_beans_list = mRecords_beans_list;
    }
}
