/*
 * Shows a 32 dp indeterminate spinner centred in the header, hidden on reset and shown on prepare
 * and begin, so it is visible only while the header is pulled or refreshing. Each completed
 * refresh advances the colour index, cycling through the scheme.
 */
package cn.jiguang.imui.messages.ptr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Header of the message list's pull-to-refresh: a spinner that turns while older messages load.
 * With several scheme colours it switches to the next colour on every refresh.
 */
public class PtrDefaultHeader extends FrameLayout implements PtrUIHandler {

    private final ProgressBar progressBar;
    private int[] colors;
    private int colorIndex;
    private PullToRefreshLayout frame;

    public PtrDefaultHeader(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // 32 dp converted to pixels by truncation, e.g. density 2.75 gives 88 px.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setColorSchemeColors(int[] colors) {
        this.colors = colors;
        // A new scheme always starts at its first colour.
        colorIndex = 0;
        applyColor();
    }

    public void setPtrFrameLayout(PullToRefreshLayout layout) {
        this.frame = layout;
    }

    private void applyColor() {
        if (colors != null && colors.length > 0) {
            // The modulo keeps the ever-growing index in range, e.g. 3 colours and index 4 pick
            // colors[1]; with a null or empty scheme the tint stays as it is.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[colorIndex % colors.length]));
        }
    }

    @Override
    public void onUIReset(PullToRefreshLayout frame) {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PullToRefreshLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PullToRefreshLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PullToRefreshLayout frame) {
        // Runs before the layout starts closing the header, so the next colour already shows while
        // the header slides away.
        colorIndex++;
        applyColor();
    }
}
