// Stand-in for the cameralibrary fork's listener.TypeListener (not served): the cancel / confirm
// buttons shown after a capture.
package com.cjt2325.cameralibrary.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
