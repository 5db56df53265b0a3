/*
 * One horizontal row holds a type string, a see-all type code, a flag for comment UGC and the
 * videos in the row, all as plain fields with getters and setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A horizontal row of videos on the watch home list.
 */
public class HomeHorizontalBean implements Serializable {
    private String type;
    /**
     * An int code kept as received; this class gives its values no meaning, and it is 0 when never
     * set.
     */
    private int seeAllType;
    private boolean commentUGC;
    /**
     * Uses the same item type as the recommended list in HomeVideoListAIBean, which also uses this
     * class for its forYou row.
     */
    private List<HomeVideoListResultEntity> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSeeAllType() {
        return seeAllType;
    }

    public void setSeeAllType(int seeAllType) {
        this.seeAllType = seeAllType;
    }

    public boolean isCommentUGC() {
        return commentUGC;
    }

    public void setCommentUGC(boolean commentUGC) {
        this.commentUGC = commentUGC;
    }

    public List<HomeVideoListResultEntity> getList() {
        return list;
    }

    public void setList(List<HomeVideoListResultEntity> list) {
        this.list = list;
    }
}
