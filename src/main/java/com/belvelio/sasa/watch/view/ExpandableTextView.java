package com.belvelio.sasa.watch.view;

// WATCH-PLACEHOLDER
public class ExpandableTextView extends androidx.appcompat.widget.AppCompatTextView {
    public ExpandableTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
