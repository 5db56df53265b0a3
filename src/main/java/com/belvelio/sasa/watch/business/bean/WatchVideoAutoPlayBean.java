/*
 * Pairs a list item with its position and its preview size, all plain fields with getters and
 * setters.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The list item chosen for auto-play and the size of its preview.
 */
public class WatchVideoAutoPlayBean implements Serializable {
    private HomeVideoListResultEntity itemData;
    /**
     * An int index that nothing here checks against a list; it defaults to 0.
     */
    private int position;
    /**
     * Width and height are ints with no unit fixed here; both default to 0, so an unset size reads
     * as 0 by 0.
     */
    private int previewWidth;
    private int previewHeight;

    public HomeVideoListResultEntity getItemData() {
        return itemData;
    }

    public void setItemData(HomeVideoListResultEntity itemData) {
        this.itemData = itemData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }
}
