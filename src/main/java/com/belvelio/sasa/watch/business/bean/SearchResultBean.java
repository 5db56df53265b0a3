/*
 * Groups search results by kind: one suggestion string plus three BaseListRespond wrappers for
 * videos, users and albums. Each group is stored and returned as given, so a group that was never
 * set stays null.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * @Description 搜索结果
 */
public class SearchResultBean implements Serializable {
    /**
     * suggest is a single string held apart from the three result lists.
     */
    private String suggest;
    private BaseListRespond<HomeVideoListResultEntity> video;
    private BaseListRespond<VideoDetailsUserBean> user;
    private BaseListRespond<AlbumSubscriptionResultEntity> album;

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public BaseListRespond<HomeVideoListResultEntity> getVideo() {
        return video;
    }

    public void setVideo(BaseListRespond<HomeVideoListResultEntity> video) {
        this.video = video;
    }

    public BaseListRespond<VideoDetailsUserBean> getUser() {
        return user;
    }

    public void setUser(BaseListRespond<VideoDetailsUserBean> user) {
        this.user = user;
    }

    public BaseListRespond<AlbumSubscriptionResultEntity> getAlbum() {
        return album;
    }

    public void setAlbum(BaseListRespond<AlbumSubscriptionResultEntity> album) {
        this.album = album;
    }
}
