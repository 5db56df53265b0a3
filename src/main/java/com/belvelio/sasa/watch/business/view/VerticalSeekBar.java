package com.belvelio.sasa.watch.business.view;

// WATCH-PLACEHOLDER
public class VerticalSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {
    public VerticalSeekBar(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
