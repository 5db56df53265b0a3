package com.belvelio.sasa.watch.view;

// WATCH-PLACEHOLDER
public class CommentInputView extends android.widget.LinearLayout {
    public CommentInputView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
