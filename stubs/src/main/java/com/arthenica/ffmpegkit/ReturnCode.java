// Stand-in for FFmpegKit's ReturnCode (com.arthenica:ffmpeg-kit, not served): the exit code of a run.
package com.arthenica.ffmpegkit;

public class ReturnCode {
    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    /** True for a run that exited with code 0. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
