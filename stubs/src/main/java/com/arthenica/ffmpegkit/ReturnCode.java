// Stand-in for FFmpegKit's ReturnCode (com.arthenica:ffmpeg-kit, not served): the exit code of a run.
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
