/*
 * Measures the soft keyboard height with an invisible, zero-width, full-height popup whose window
 * resizes for the input method. On each global layout of its content view, it compares the visible
 * frame's bottom with the largest bottom seen so far and reports the difference to the listener.
 * show posts the display call onto the activity's decor view, so the popup is shown from the UI
 * message queue rather than immediately.
 */
package com.belvelio.sasa.post.business.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Description : 检测键盘高度的PopupWindow
 */
public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardHeightListener {
        void onHeightChanged(int heightPx);
    }

    private Activity activity;

    private View contentView;

    private KeyboardHeightListener listener;

    // 可见区域底部的最大值
    private int maxBottom;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        this.contentView = new View(activity);
        setContentView(contentView);

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setBackgroundDrawable(new ColorDrawable(0));

        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Resize mode together with INPUT_METHOD_NEEDED makes this window shrink when the keyboard
        // opens, which moves the visible-frame bottom that onGlobalLayout reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public KeyboardHeightPopup show() {
        if (!isShowing()) {
            final View view = activity.getWindow().getDecorView();
            view.post(() -> showAt(view));
        }
        return this;
    }

    private void showAt(final View view) {
        try {
            showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public KeyboardHeightPopup setListener(KeyboardHeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        if (rect.bottom > maxBottom) {
            maxBottom = rect.bottom;
        }

        // Example: maxBottom 2340 and a current bottom of 1500 report 840; once the bottom returns
        // to 2340 the result is 0.
        int resultHeight = maxBottom - rect.bottom;

        if (listener != null) {
            listener.onHeightChanged(resultHeight);
        }
    }
}
