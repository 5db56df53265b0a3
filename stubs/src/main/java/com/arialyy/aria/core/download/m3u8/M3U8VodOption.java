// Stand-in for Aria's M3U8VodOption (not served): marks an HLS VOD download; generateIndexFile()
// makes the task write a local playlist at the file path that points at the downloaded segments.
package com.arialyy.aria.core.download.m3u8;

public class M3U8VodOption {
    private boolean generateIndexFile;

    public M3U8VodOption generateIndexFile() {
        generateIndexFile = true;
        return this;
    }

}
