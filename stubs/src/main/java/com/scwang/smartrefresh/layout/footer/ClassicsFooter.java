// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): ClassicsFooter, the spinner and
// text row below the content. The static fields are its texts (apps translate them):
// a pull up, b release, c_3 loading, d refreshing, e finished, f failed.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {

    public static String a = "Pull up to load more";
    public static String b = "Release to load more";
    public static String c_3 = "Loading...";
    public static String d = "Refreshing...";
    public static String e = "Load finished";
    public static String f = "Load failed";

    private final ProgressBar progress;
    private final TextView title;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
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
