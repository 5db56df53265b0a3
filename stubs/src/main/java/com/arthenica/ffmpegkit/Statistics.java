// Stand-in for FFmpegKit's Statistics (com.arthenica:ffmpeg-kit, not served). The stand-in runs no
// encoder, so it never reports statistics.
package com.arthenica.ffmpegkit;

public class Statistics {
}
