// Stand-in for FFmpegKit's Session (com.arthenica:ffmpeg-kit, not served): state, return code and
// failure text of one command run.
package com.arthenica.ffmpegkit;

public class Session {
    private final long sessionId;
    private final String command;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    Session(long sessionId, String command) {
        this.sessionId = sessionId;
        this.command = command;
    }

    long getSessionId() {
        return sessionId;
    }

    String getCommand() {
        return command;
    }

    void finish(SessionState state, ReturnCode returnCode, String failStackTrace) {
        this.state = state;
        this.returnCode = returnCode;
        this.failStackTrace = failStackTrace;
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
