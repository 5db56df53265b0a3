/*
 * One promotion record: an activity id, a url, a watch time in seconds and two flags that say
 * which kind of promotion applies.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The promotion attached to a video: spin-and-win or watch-and-win, with the seconds to watch.
 */
public class SpinWinResultEntity implements Serializable {
    private String activityId;
    private String url;
    /**
     * Counted in whole seconds; it is 0 when unset.
     */
    private int viewTimeSecond;
    /**
     * The two flags are separate booleans, so nothing here stops both from being true or both
     * false; callers must decide which one to follow when both are set.
     */
    private boolean spinAndWin;
    private boolean watchAndWin;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getViewTimeSecond() {
        return viewTimeSecond;
    }

    public void setViewTimeSecond(int viewTimeSecond) {
        this.viewTimeSecond = viewTimeSecond;
    }

    public boolean isSpinAndWin() {
        return spinAndWin;
    }

    public void setSpinAndWin(boolean spinAndWin) {
        this.spinAndWin = spinAndWin;
    }

    public boolean isWatchAndWin() {
        return watchAndWin;
    }

    public void setWatchAndWin(boolean watchAndWin) {
        this.watchAndWin = watchAndWin;
    }
}
