package com.belvelio.sasa.common.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Bottom sheet shown in a PopupWindow over an anchor view of the activity. Subclasses build
 * popupWindow and its sliding contentView; show() dims the activity and slides the content up,
 * dismissWithAnimation() slides it down and closes the popup.
 */
public class BasePopup {

    private static final long ANIM_MS = 250;

    protected Activity activity;
    protected View anchorView;
    public PopupWindow popupWindow;
    protected View contentView;

    public void show() {
        if (popupWindow == null || anchorView == null || activity == null || activity.isFinishing()) {
            return;
        }
        setWindowAlpha(0.5f);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        if (contentView != null) {
            TranslateAnimation slideUp = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            slideUp.setDuration(ANIM_MS);
            contentView.startAnimation(slideUp);
        }
    }

    public void dismissWithAnimation() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        onHidden();
        if (contentView == null) {
            popupWindow.dismiss();
            return;
        }
        TranslateAnimation slideDown = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        slideDown.setDuration(ANIM_MS);
        contentView.startAnimation(slideDown);
        contentView.postDelayed(() -> {
            if (popupWindow.isShowing()) popupWindow.dismiss();
        }, ANIM_MS);
    }

    /** Called when dismissWithAnimation starts hiding the popup. */
    protected void onHidden() {
    }

    /** Dims (alpha below 1) or restores the activity behind the popup. */
    protected void setWindowAlpha(float alpha) {
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
