package com.belvelio.sasa.watch.business.view;

// WATCH-PLACEHOLDER
public class VideoScrollView extends androidx.core.widget.NestedScrollView {
    public VideoScrollView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
