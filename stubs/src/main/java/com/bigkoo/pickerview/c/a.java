// Stand-in for Android-PickerView 3.x (not served by Maven Central): c.a is the obfuscated
// IPickerViewData; a() = getPickerViewText().
package com.bigkoo.pickerview.c;

public interface a {
    String a();
}
