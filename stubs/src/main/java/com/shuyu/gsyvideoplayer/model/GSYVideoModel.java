// Stand-in for GSYVideoPlayer's GSYVideoModel: one playlist entry.
package com.shuyu.gsyvideoplayer.model;

public class GSYVideoModel {
    /**
     * Fields are final with no setters here, unlike GSYVideoPlayer's model, which also has setUrl
     * and setTitle.
     */
    private final String url;
    private final String title;

    public GSYVideoModel(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
