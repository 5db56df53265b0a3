// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): ClassicsHeader, the spinner and
// text row above the content. The static fields are its texts (apps translate them):
// a pull down, b refreshing, c_3 loading, d release, e finished, f failed, g last update.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {

    public static String a = "Pull down to refresh";
    public static String b = "Refreshing...";
    public static String c_3 = "Loading...";
    public static String d = "Release to refresh";
    public static String e = "Refresh finished";
    public static String f = "Refresh failed";
    public static String g = "Last update M-d HH:mm";

    private final ProgressBar progress;
    private final TextView title;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (60 * density));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams((int) (20 * density), (int) (20 * density)));
        title = new TextView(context);
        title.setPadding((int) (10 * density), 0, 0, 0);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(a, false);
    }

    /** Shows text, with the spinner while busy. */
    public void setState(String text, boolean busy) {
        title.setText(text);
        progress.setVisibility(busy ? VISIBLE : GONE);
    }
}
