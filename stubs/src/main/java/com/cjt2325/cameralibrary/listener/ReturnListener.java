// Stand-in for the cameralibrary fork's listener.ReturnListener (not served). CaptureLayout2 only
// stores it; nothing in the app calls it.
package com.cjt2325.cameralibrary.listener;

public interface ReturnListener {
}
