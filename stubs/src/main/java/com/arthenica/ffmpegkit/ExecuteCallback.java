// Stand-in for FFmpegKit's ExecuteCallback (com.arthenica:ffmpeg-kit, not served): the session ended.
package com.arthenica.ffmpegkit;

public interface ExecuteCallback {
    void apply(Session session);
}
