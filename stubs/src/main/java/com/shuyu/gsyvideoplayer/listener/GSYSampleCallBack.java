// Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served by Maven Central).
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack extends com.shuyu.gsyvideoplayer.c.b {
}
