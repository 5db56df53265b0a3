/*
 * Callback that receives a pair of horizontal and vertical scroll values.
 */
package com.belvelio.sasa.live.interfaces;

public interface OnPositionChangeListener {
    void onPositionChanged(int scrollX, int scrollY);
}
