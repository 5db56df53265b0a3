// Stand-in for the cameralibrary fork's listener.ClickListener (not served).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
