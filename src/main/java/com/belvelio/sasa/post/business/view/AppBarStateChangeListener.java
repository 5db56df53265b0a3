/*
 * Classifies each offset the AppBarLayout reports and calls onStateChanged only when the class
 * differs from the last one, so subclasses see transitions rather than every scrolled pixel.
 */
package com.belvelio.sasa.post.business.view;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns AppBarLayout offsets into expanded / collapsed / in-between states and reports each
 * change of state once.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts as IDLE, so partial scrolling before the first full expand or collapse reports
     * nothing.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State next;
        // Offsets are 0 when fully expanded and negative when scrolled up; with a scroll range of
        // 300, -300 or beyond gives COLLAPSED and -120 gives IDLE.
        if (verticalOffset == 0) {
            next = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            next = State.COLLAPSED;
        } else {
            next = State.IDLE;
        }
        if (next != state) {
            state = next;
            onStateChanged(appBarLayout, next, verticalOffset);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);
}
