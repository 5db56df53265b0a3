// Stand-in for FFmpegKit's LogCallback (com.arthenica:ffmpeg-kit, not served).
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
