// Stand-in for GSYVideoPlayer's GSYVideoType (not served by Maven Central): the render scale type.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int showType;

    public static void setShowType(int type) {
        showType = type;
    }

}
