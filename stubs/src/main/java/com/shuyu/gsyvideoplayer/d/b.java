// Stand-in for GSYVideoPlayer's GSYVideoModel (obfuscated as d.b): one playlist entry.
package com.shuyu.gsyvideoplayer.d;

public class b {
    private final String url;
    private final String title;

    public b(String url, String title) {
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
