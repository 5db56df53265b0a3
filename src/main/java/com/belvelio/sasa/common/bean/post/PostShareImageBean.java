/*
 * Holds a title and a list of image URLs for sharing. The list is stored and returned as the same
 * reference, so edits made through either side are shared.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;
import java.util.List;

public class PostShareImageBean implements Serializable {

    private String title;
    private List<String> urls;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
