package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * Where I stopped watching a video (seconds played).
 */
public class PlayVideoHistory implements Serializable {
    private long proc;

    public long getProc() {
        return proc;
    }

    public void setProc(long proc) {
        this.proc = proc;
    }
}
