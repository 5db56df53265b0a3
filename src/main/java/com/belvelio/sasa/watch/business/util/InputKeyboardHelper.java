/*
 * Coordinates a text field, an emoji panel, an emoji button and the page content so that switching
 * between keyboard and panel keeps the layout still. The bind methods store the views and install
 * the touch and click handlers. build() sets the window to resize for the keyboard and hides it,
 * which only works once bindEditText has run. Each switch follows the same order: fix the content
 * to its current pixel height, swap keyboard and panel, then after 200 ms give the content back
 * its flexible height. The keyboard height is measured from the visible window frame and
 * remembered so the panel can match it.
 */
package com.belvelio.sasa.watch.business.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Switches a comment box between the soft keyboard and an emoji panel of the same height,
 * holding the content view's height during the switch so the page does not jump.
 * Use: with(activity).bindContentView(..).bindEditText(..).bindEmojiView(..).bindEmojiButton(..).build().
 */
public class InputKeyboardHelper {

    /**
     * This is only used before any keyboard height has been measured; at density 3 it gives 780
     * px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 260;

    private final Activity activity;
    private final InputMethodManager inputManager;
    private View contentView;
    private EditText editText;
    private View emojiView;
    private View emojiButton;
    /**
     * This is updated by every measurement that finds a keyboard, so the panel can open at the
     * keyboard's size even while the keyboard is down.
     */
    private int lastKeyboardHeight;

    private InputKeyboardHelper(Activity activity) {
        this.activity = activity;
        this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputKeyboardHelper with(Activity activity) {
        return new InputKeyboardHelper(activity);
    }

    public InputKeyboardHelper bindContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public InputKeyboardHelper bindEditText(EditText editText) {
        this.editText = editText;
        editText.requestFocus();
        editText.setOnTouchListener((v, event) -> {
            // Lifting a finger on the field while the panel is open swaps the panel for the
            // keyboard; returning false lets the field still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_UP && emojiView != null && emojiView.isShown()) {
                lockContentHeight();
                hideEmojiView(true);
                unlockContentHeightDelayed();
            }
            return false;
        });
        return this;
    }

    public InputKeyboardHelper bindEmojiView(View emojiView) {
        this.emojiView = emojiView;
        return this;
    }

    public InputKeyboardHelper bindEmojiButton(View emojiButton) {
        this.emojiButton = emojiButton;
        emojiButton.setOnClickListener(v -> {
            if (emojiView == null) {
                return;
            }
            // There are three cases. If the panel is open, the keyboard comes back. If the
            // keyboard is open, the panel takes its place with the content locked. If neither is
            // open, the panel opens without a lock, because nothing is being resized.
            if (emojiView.isShown()) {
                lockContentHeight();
                hideEmojiView(true);
                unlockContentHeightDelayed();
            } else if (isSoftInputShown()) {
                lockContentHeight();
                showEmojiView();
                unlockContentHeightDelayed();
            } else {
                showEmojiView();
            }
        });
        return this;
    }

    public InputKeyboardHelper build() {
        // ADJUST_RESIZE shrinks the window for the keyboard, which is what would make the content
        // jump and is why its height is locked during a switch.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        return this;
    }

    /** Closes the emoji panel if it is open; false when there was nothing to close. */
    public boolean handleBackPress() {
        if (emojiView != null && emojiView.isShown()) {
            // Back closes the panel without bringing up the keyboard.
            hideEmojiView(false);
            return true;
        }
        return false;
    }

    public boolean isSoftInputShown() {
        return getSupportSoftInputHeight() > 0;
    }

    private void showEmojiView() {
        // The height is taken while the keyboard may still be up, before hideSoftInput, so the
        // panel fills exactly the space the keyboard leaves.
        int height = getSupportSoftInputHeight();
        if (height == 0) {
            height = lastKeyboardHeight > 0 ? lastKeyboardHeight
                    : (int) (DEFAULT_PANEL_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        }
        hideSoftInput();
        emojiView.getLayoutParams().height = height;
        emojiView.setVisibility(View.VISIBLE);
    }

    private void hideEmojiView(boolean showSoftInput) {
        // isShown is false when the panel or any ancestor is hidden, and in that case the keyboard
        // is not touched either.
        if (emojiView.isShown()) {
            emojiView.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    private void lockContentHeight() {
        if (contentView == null) {
            return;
        }
        // Inside a LinearLayout the content is sized by weight, so the weight is set to 0 and the
        // height to the current pixels; other layouts only get the fixed height.
        if (contentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.height = contentView.getHeight();
            params.weight = 0.0F;
        } else {
            contentView.getLayoutParams().height = contentView.getHeight();
        }
        contentView.requestLayout();
    }

    private void unlockContentHeightDelayed() {
        if (editText == null || contentView == null) {
            return;
        }
        // After 200 ms the keyboard or panel has settled. The content then gets weight 1 with
        // height 0 in a LinearLayout, or MATCH_PARENT elsewhere, whatever values it had before the
        // lock.
        editText.postDelayed(() -> {
            if (contentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
                contentView.getLayoutParams().height = 0;
            } else {
                contentView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
        }, 200L);
    }

    private void showSoftInput() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        // The show request is posted so that it runs after the focus request has taken effect.
        editText.post(() -> inputManager.showSoftInput(editText, 0));
    }

    private void hideSoftInput() {
        if (editText != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Height the soft keyboard covers now; 0 when it is hidden. */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(r);
        // The keyboard height is the root height minus the bottom of the visible frame. With a
        // root of 2400 px and a frame bottom of 1500 px this gives 900 px; anything under 2400 / 6
        // = 400 px gives 0.
        int screenHeight = decor.getRootView().getHeight();
        int height = screenHeight - r.bottom;
        // The navigation bar alone is not the keyboard.
        if (height < screenHeight / 6) {
            return 0;
        }
        lastKeyboardHeight = height;
        return height;
    }
}
