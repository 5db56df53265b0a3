/*
 * Three plain fields with getters and setters: whether the user won, the prize name and the share
 * text.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The result of joining a watch-and-win promotion.
 */
public class WatchWinResponse implements Serializable {
    /**
     * win defaults to false, so an unset result reads as not won; prizeName and shareContent stay
     * null until set.
     */
    private boolean win;
    private String prizeName;
    private String shareContent;

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
