/*
 * Carries a shared video: its URL, its duration and an optional title.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostShareVideoBean implements Serializable {

    private long duration;
    private String title;
    private String url;

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }


    /**
     * This is the only constructor, so url and duration are fixed when the object is created. url
     * has no setter, and title stays null until setTitle is called.
     */
    public PostShareVideoBean(String url, long duration) {
        this.url = url;
        this.duration = duration;
    }
}
