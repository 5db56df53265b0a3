// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder under its obfuscated name a.a.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

public class a extends GSYVideoOptionBuilder {
}
