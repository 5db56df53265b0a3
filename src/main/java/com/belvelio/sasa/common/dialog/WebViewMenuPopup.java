/*
 * Shows a bottom-sheet menu for a web page with a cancel entry and eight items, and passes each
 * click to a listener by position. The constructor inflates the sheet, wires every item found from
 * itemIds to this class's onClick, and sets the first item's text and icon for the floating state.
 * show() slides the sheet in and fades the activity window to 70% opacity. hide() restores full
 * opacity and dismisses, with an exit animation on API 26 and above. The position reported is the
 * index in itemIds, so reordering that array changes what listeners receive.
 */
package com.belvelio.sasa.common.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.WebViewItem;

public class WebViewMenuPopup implements View.OnClickListener {

    private Activity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    private View rootView;

    private boolean floating; // 悬浮窗

    private WebViewMenuListener listener;

    /**
     * Index 0 is the cancel entry; indices 1 to 8 go to onItemClick, so a tap on R.id.ll_03
     * arrives as position 3.
     */
    private int itemIds[] = new int[]{
            R.id.tv_cancel,
            R.id.ll_01,
            R.id.ll_02,
            R.id.ll_03,
            R.id.ll_04,
            R.id.ll_05,
            R.id.ll_06,
            R.id.ll_07,
            R.id.ll_08
    };

    private View itemViews[];

    public WebViewMenuPopup(Activity context, View anchor, boolean floating) {
        this.activity = context;
        this.anchorView = anchor;
        this.floating = floating;
        setup();
    }

    private void setup(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_webview, null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contentView = rootView.findViewById(R.id.ll_content);

        itemViews = new View[itemIds.length];
        try {
            // Each id found in the content view gets this object as its click listener; ids
            // missing from the layout are skipped.
            for (int i = 0; i < itemIds.length; i++) {
                View v = contentView.findViewById(itemIds[i]);
                itemViews[0] = v;

                if (v != null) {
                    v.setOnClickListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the item lookup because it reads ll_01 from contentView, which is set above.
        updateFloatingItem(floating);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Any dismissal, including one not made through hide(), resets the activity window to full
        // opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window, which is how the page behind the sheet is
     * dimmed.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();//对activity内的所有控件进行设置
        params.alpha = alpha;//activity透明度
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The loop does not stop at a match, but resource ids here are distinct, so at most one
        // branch fires. Exceptions from onItemClick are caught and printed; those from onCancel
        // are not.
        for (int i = 0; i < itemIds.length; i++) {
            if (vid == itemIds[i]) {
                if (i == 0) {
                    if (listener != null)
                        listener.onCancel();
                } else {
                    try {
                        if (listener != null)
                            listener.onItemClick(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void updateFloatingItem(boolean floating) {
        // Assumes the ll_01 view is a WebViewItem and the cast fails otherwise; it switches
        // between the floating and floating-remove string and icon.
        WebViewItem item = (WebViewItem) contentView.findViewById(R.id.ll_01);
        if (floating) {
            item.setValue(StringUtils2.getString(R.string.com_txt_webview_dialog_item_floating_remove));
            item.setIconRes(activity.getResources().getDrawable(R.drawable.com_icon_webview_floating_remove));
        } else {
            item.setValue(StringUtils2.getString(R.string.com_txt_webview_dialog_item_floating));
            item.setIconRes(activity.getResources().getDrawable(R.drawable.com_icon_webview_floating));
        }
    }

    /**
     * show
     */
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
        contentView.startAnimation(anim);
        // Shown at the bottom of the anchor's window, full width and wrapping its content height.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        // Fades the activity from 1.0 to 0.7 alpha over 200 ms, updating the window on every
        // animation frame.
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.7f);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setWindowAlpha( (Float) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    public void hide() {
        // Below API 26 the sheet closes at once, with no exit animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            popupWindow.dismiss();
            setWindowAlpha(1.0f);
        } else {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The Handler binds to the calling thread's looper, so restoring alpha and
                    // dismissing run in a later message, after the animation callback has
                    // returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setWindowAlpha((float) 1.0);
                            popupWindow.dismiss();
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(anim);

        }
    }

    public void setListener(WebViewMenuListener listener) {
        this.listener = listener;
    }

    public interface WebViewMenuListener {
        void onCancel();
        void onItemClick(int itemPos);
    }
}
