// Stand-in for Logan's SendLogRunnable (not served): Logan.s hands it each log file to send.
package com.dianping.logan;

import java.io.File;

public abstract class SendLogRunnable implements Runnable {
    private File logFile;

    void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    /** Sends one log file; call finish() when done. */
    public abstract void sendLog(File logFile);

    @Override
    public void run() {
        if (logFile != null) {
            sendLog(logFile);
        }
    }

    protected void finish() {
        logFile = null;
    }
}
