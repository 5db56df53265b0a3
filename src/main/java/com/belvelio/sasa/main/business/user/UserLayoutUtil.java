/*
 * Shrinks or restores the header of a user screen by screen height, scrolls a container so a
 * chosen view stays above the soft keyboard, and ties a button's enabled state to how much text
 * one or more fields hold. The helpers are static and keep no state of their own. The keyboard
 * helper reads a view's tag as an on/off switch and writes to the shared KeyboardHeightCache. Both
 * it and the button helpers work by installing listeners, so they are meant to be called once,
 * after the views exist.
 */
package com.belvelio.sasa.main.business.user;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.main.R;

public class UserLayoutUtil {

    /**
     * 调整头部布局，屏幕高度较低时缩小头部区域
     */
    public static void adjustHeaderLayout(BaseActivity activity) {
        // Any failure, such as a view id missing from the activity's layout, is printed and
        // swallowed, so the screen keeps whatever changes were made before it.
        try {
            ImageView bigLogoIv = activity.findViewById(R.id.bigLogoIv);
            View cardPlaceLL = activity.findViewById(R.id.cardViewPlaceLL);
            View bgLL = activity.findViewById(R.id.bgImageLL);

            if (ScreenUtil.isSmallHeightScreen()) {
                bigLogoIv.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = cardPlaceLL.getLayoutParams();
                // Scales the current height in integer math, multiplying first so small values
                // survive: a 368 px placeholder becomes 368*14/184 = 28 px. Because it scales what
                // is already set, a second call on the same views shrinks them again.
                layoutParams.height = layoutParams.height * 14 / 184;
                cardPlaceLL.setLayoutParams(layoutParams);

                layoutParams = bgLL.getLayoutParams();
                // Same scaling for the background: 500 px becomes 500*80/250 = 160 px.
                layoutParams.height = layoutParams.height * 80 / 250;
                bgLL.setLayoutParams(layoutParams);
            } else {
                bigLogoIv.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 键盘弹出时滚动focusView，使anchorView保持可见
     */
    public static void keepFocusedViewVisible(final View focusView, final View anchorView) {
        // The listener is never removed, so it runs on every layout pass for as long as the view
        // lives, and each call adds another one.
        focusView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                boolean keepVisible = true;
                // A Boolean tag on focusView switches the behaviour off without removing the
                // listener; with no tag it stays on, and a non-Boolean tag fails the cast.
                if (focusView.getTag() != null) {
                    keepVisible = (boolean) focusView.getTag();
                }
                if (!keepVisible) {
                    return;
                }

                Rect r = new Rect();
                focusView.getWindowVisibleDisplayFrame(r);
                int screenHeight = focusView.getRootView().getHeight();
                // Root view height minus the bottom of the visible window frame, which is the
                // strip hidden at the bottom, for example by the keyboard.
                int heightDifference = screenHeight - r.bottom;

                if (heightDifference > AppConfig.refreshIntervalSec) {

                    int[] location = new int[2];
                    anchorView.getLocationInWindow(location);
                    // How far the anchor's bottom edge reaches below the visible frame: top 900,
                    // height 100 and visible bottom 800 give 200, so the view scrolls up by 200.
                    int offset = location[1] + anchorView.getHeight() - r.bottom;
                    if (offset > 0) {
                        if (KeyboardHeightCache.getInstance().getKeyboardHeight() > 0) {
                            KeyboardHeightCache.getInstance().setKeyboardHeight(heightDifference);
                        }
                        focusView.scrollTo(0, offset);
                    }
                } else {
                    // Once the hidden strip is back at or under the threshold, the scroll resets
                    // so the content returns to its normal place.
                    focusView.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Enables the button once every field holds at least one non-blank character.
     */
    public static void bindButtonEnabled(final TextView button, final EditText... inputs) {

        bindButtonEnabledWithMinLength(button, 1, inputs);
    }

    public static void bindButtonEnabledWithMinLength(final TextView button, final int minLen, final EditText... inputs) {
        // Starts disabled even if the fields already hold text; the state is only checked again on
        // the next change.
        button.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean enabled = true;
                // Every field is checked on each change, so the button enables only when all of
                // them reach minLen after trimming: with minLen 6, "  abc  " counts as 3.
                for (int index = 0; index < inputs.length; index++) {
                    if (inputs[index].getText().toString().trim().length() < minLen) {
                        enabled = false;
                    }
                }

                if (enabled) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher is shared by all fields; with no fields nothing is attached and the button
        // stays disabled.
        for (int index = 0; index < inputs.length; index++) {
            inputs[index].addTextChangedListener(textWatcher);
        }
    }
}
