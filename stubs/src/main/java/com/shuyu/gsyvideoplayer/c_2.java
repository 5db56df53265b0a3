// Stand-in for GSYVideoPlayer's GSYVideoManager under its obfuscated name c (c_2 after decompiling).
package com.shuyu.gsyvideoplayer;

public class c_2 extends GSYVideoManager {
}
