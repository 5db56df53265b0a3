/*
 * Holds one guide step's image resource id, title and body text.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** One step of the web (OBS) streaming guide. */
public class LiveGuidanceBean implements Serializable {

    private int imageResId;
    private String title;
    private String content;

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }


    /**
     * The constructor is the only place these fields are set, and there are no setters, so a step
     * cannot change once built.
     */
    public LiveGuidanceBean(int imageResId, String title, String content) {
        this.imageResId = imageResId;
        this.title = title;
        this.content = content;
    }
}
