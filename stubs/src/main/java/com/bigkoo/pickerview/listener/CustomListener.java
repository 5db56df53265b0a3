// Stand-in for Android-PickerView 3.x (not served by Maven Central): binds the caller's own top bar
// layout given to setLayoutRes.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
