// Stand-in for FFmpegKit's SessionState (com.arthenica:ffmpeg-kit, not served).
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED,
    FAILED,
    COMPLETED
}
