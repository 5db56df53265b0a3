/*
 * Turns an AppBarLayout's vertical offsets into three states and calls onStateChanged only when
 * the state differs from the last one. An offset of 0 is EXPANDED, an absolute offset at or beyond
 * the total scroll range is COLLAPSED, and anything in between is IDLE. Tracking starts at IDLE,
 * so the first in-between offset raises no callback.
 */
package com.belvelio.sasa.live.interfaces;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout滚动展开监听
 */
public abstract class LiveAppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, verticalOffset);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, verticalOffset);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, verticalOffset);
            }
            currentState = State.IDLE;
        }
    }
    /**
     * 回调当前的展开状态
     * @param appBarLayout 发生偏移的 AppBarLayout
     * @param state 新的展开状态
     * @param newValue 当前的垂直偏移量
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state,int newValue);
}
