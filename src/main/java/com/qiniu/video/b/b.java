package com.qiniu.video.b;

import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;

/**
 * Recording paths (obfuscated name b, the module's Config): a = folder for the recorder's
 * sections, b = the recorded file.
 */
public class b {
    public static final String a = new File(FileUtils2.getTempDir(), "record").getPath();
    public static final String b = new File(FileUtils2.getCameraDir(), "record.mp4").getPath();
}
