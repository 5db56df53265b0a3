// Stand-in for GSYVideoPlayer's VideoOptionModel (obfuscated as d.c): one player option (category, name, value).
package com.shuyu.gsyvideoplayer.d;

public class c {
    private final int category;
    private final String name;
    private final String value;

    public c(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
