// Stand-in for FFmpegKit's Statistics (com.arthenica:ffmpeg-kit, not served): one progress update of a running
// session (FFmpegKit's stand-in makes one for each progress line ffmpeg prints); the app reads none of its values.
package com.arthenica.ffmpegkit;

public class Statistics {
}
