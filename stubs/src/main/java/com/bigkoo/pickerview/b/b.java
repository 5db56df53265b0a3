// Stand-in for Android-PickerView 3.x (not served by Maven Central): b.b is the obfuscated
// OnDismissListener; a(picker) = onDismiss(picker).
package com.bigkoo.pickerview.b;

public interface b {
    void a(Object o);
}
