/*
 * Static helpers that show the soft keyboard for a text field and hide it for a view or for an
 * activity's focused view, all through the system InputMethodManager; a null view or a missing
 * manager makes them return without effect.
 */
package cn.jiguang.imui.chatinput.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class EmoticonsKeyboardUtils {

    public static void openSoftKeyboard(EditText et) {
        if (et == null) {
            return;
        }
        // The field is made focusable first so that requestFocus can succeed and the keyboard gets
        // a focused target.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void closeSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus == null) {
                // With nothing focused, the decor view still supplies a window token to hide with;
                // a context that is not an Activity does nothing.
                focus = ((Activity) context).getWindow().getDecorView();
            }
            closeSoftKeyboard(focus);
        }
    }
}
