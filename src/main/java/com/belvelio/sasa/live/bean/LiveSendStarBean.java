/*
 * Holds one sendable star amount, read-only here, and a selection flag the client toggles as the
 * viewer picks.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** A star amount a viewer can send. */
public class LiveSendStarBean implements Serializable {

    private int amount;
    private boolean selected;

    public int getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
