package com.dalviro.listener;

/**
 * Follows a pull-to-refresh header: each drag step and each state change
 * (0 normal, 1 release to refresh, 2 refreshing, 3 done).
 */
public interface TouchMoveListener {
    void onMove(float delta);

    void onStateChange(int state);
}
