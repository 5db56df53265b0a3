// Stand-in for Android-PickerView 3.x (not served by Maven Central): told when a picker is dismissed.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
