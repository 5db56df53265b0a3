// Stand-in for RangeSeekBar's OnRangeChangedListener (obfuscated a): a(view, left, right, fromUser)
// = onRangeChanged, a(view, isLeft)=onStartTrackingTouch, b(view, isLeft)=onStopTrackingTouch.
package com.jaygoo.widget;

public interface a {
    void a(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void a(RangeSeekBar view, boolean isLeft);

    void b(RangeSeekBar view, boolean isLeft);
}
