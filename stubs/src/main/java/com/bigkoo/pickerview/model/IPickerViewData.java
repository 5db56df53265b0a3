// Stand-in for Android-PickerView 3.x (not served by Maven Central): an option that names its own text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
