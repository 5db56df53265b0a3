/*
 * Dims the screen behind a popup by adding a translucent colored view as a separate sub-window of
 * the anchor's window, sized to a rectangle that anchor views can narrow. Before the popup itself
 * is shown, showAsDropDown and showAtLocation call attach. attach refreshes the rectangle from the
 * weakly held anchors, builds window layout params for it and adds the dim view through the
 * WindowManager, and dismiss removes the view again. The four bound fields hold the rectangle in
 * window coordinates; they start as the whole display and are changed by the set*Anchor methods,
 * resetBounds and clearAnchors. The attached flag keeps the dim view from being added twice or
 * removed when it was never added.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.belvelio.sasa.post.R;

import java.lang.ref.WeakReference;

public class AnchoredDimPopupWindow extends PopupWindow {

    /**
     * Edges of the dim rectangle in window pixels; left and top are where the layer starts, and
     * applyBounds subtracts them from right and bottom to get width and height.
     */
    private int leftBound;
    private int rightBound;
    private int topBound;
    private int bottomBound;
    /**
     * Scratch buffer reused by every set*Anchor call for getLocationInWindow, holding x at index 0
     * and y at index 1.
     */
    private int[] location = new int[2];
    private View dimView;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;

    /**
     * -1 means no custom style, and resolveAnimationStyle then falls back to
     * R.style.DarkAnimation.
     */
    private int animationStyle = -1;

    /**
     * Weak references, so the popup does not keep anchor views alive; updateBounds skips an anchor
     * whose view has been collected.
     */
    private WeakReference<View> leftAnchorRef;
    private WeakReference<View> rightAnchorRef;
    private WeakReference<View> topAnchorRef;
    private WeakReference<View> bottomAnchorRef;
    private WeakReference<View> fullAnchorRef;

    /**
     * True while dimView is added to the WindowManager; it stops attach from adding the view twice
     * and dismiss from removing a view that was never added.
     */
    private boolean attached = false;

    public AnchoredDimPopupWindow(View view, int width, int height) {
        super(view, width, height);
        // With a null content view, windowManager and dimView stay null and the bounds stay 0, so
        // attach never adds a dim layer.
        if (view != null) {
            windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            dimView = new View(view.getContext());
            dimView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // #alpha-RGB
            dimView.setBackgroundColor(Color.parseColor("#a0000000"));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Full display size becomes the default rectangle through resetBounds; for example,
            // 1080 x 2340 gives rightBound 1080 and bottomBound 2340.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            resetBounds();
        }
    }

    private WindowManager.LayoutParams buildLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y plain offsets from the window's top-left corner, the same
        // origin that getLocationInWindow uses.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // -1 is MATCH_PARENT; attach overwrites width and height through applyBounds.
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = adjustFlags(layoutParams.flags);
        // A sub-window type paired with the anchor window's token below, which makes the dim layer
        // a child window of the anchor's window.
        layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        layoutParams.token = windowToken;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        return layoutParams;
    }

    private int adjustFlags(int flags) {
        // clear the masked flags, then make the overlay neither focusable nor touchable
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flag = flags & ~0x868218;
        } else {
            flag = flags & ~0x68218;
        }
        return flag | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    private int resolveAnimationStyle() {
        if (animationStyle == -1) {
            return R.style.DarkAnimation;
        } else {
            return animationStyle;
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // attach runs before super.showAsDropDown because it returns early once isShowing is true,
        // which would be the case after the super call.
        attach(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        attach(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void attach(View anchor) {
        // Skips when already attached, when the popup is already showing, or when there is no
        // content view to show.
        if (attached || isShowing() || getContentView() == null) {
            return;
        }
        // Anchors set before layout may have recorded 0 bounds, and updateBounds measures those
        // again at show time.
        updateBounds();
        if (dimView != null) {
            WindowManager.LayoutParams layoutParams = buildLayoutParams(anchor.getWindowToken());
            applyBounds(layoutParams);
            layoutParams.windowAnimations = resolveAnimationStyle();
            windowManager.addView(dimView, layoutParams);
            attached = true;
        }
    }

    /**
     * Side anchors go first and the full anchor last, so when the full anchor is measured again it
     * overwrites all four bounds the side anchors just set.
     */
    private void updateBounds() {
        updateRightBound();
        updateLeftBound();
        updateTopBound();
        updateBottomBound();
        updateFullAnchorBounds();
    }

    private void updateRightBound() {
        if (rightAnchorRef != null) {
            View right = rightAnchorRef.get();
            if (right != null) {
                // Measured again only when the stored bound is 0, which happens when the anchor
                // sat at x 0; a reset bound equals screenWidth and is kept.
                if (rightBound == 0) {
                    setRightAnchor(right);
                }
            }
        }
    }

    private void updateLeftBound() {
        if (leftAnchorRef != null) {
            View left = leftAnchorRef.get();
            if (left != null) {
                // leftBound is 0 after resetBounds and also when a left anchor had no position or
                // width yet, so in both cases the left anchor is measured again here.
                if (leftBound == 0) {
                    setLeftAnchor(left);
                }
            }
        }
    }

    private void updateTopBound() {
        if (topAnchorRef != null) {
            View top = topAnchorRef.get();
            if (top != null) {
                if (topBound == 0) {
                    setTopAnchor(top);
                }
            }
        }
    }

    private void updateBottomBound() {
        if (bottomAnchorRef != null) {
            View bottom = bottomAnchorRef.get();
            if (bottom != null) {
                if (bottomBound == 0) {
                    setBottomAnchor(bottom);
                }
            }
        }
    }

    private void updateFullAnchorBounds() {
        if (fullAnchorRef != null) {
            View full = fullAnchorRef.get();
            if (full != null) {
                // Either far edge being 0 means the full anchor's rectangle has no extent yet, so
                // all four bounds are taken again from it.
                if (rightBound == 0 || bottomBound == 0) {
                    setFullAnchor(full);
                }
            }
        }
    }

    private void applyBounds(WindowManager.LayoutParams layoutParams) {
        layoutParams.x = leftBound;
        layoutParams.y = topBound;
        // Example: a left anchor at x 0 with width 100 gives leftBound 100, so with rightBound
        // 1080 the layer sits at x 100 and is 980 wide. A top anchor at y 200 with height 100 and
        // a bottom anchor at y 1800 give y 300 and height 1500.
        layoutParams.width = rightBound - layoutParams.x;
        layoutParams.height = bottomBound - layoutParams.y;
    }

    @Override
    public void dismiss() {
        // The popup is dismissed before the dim layer is removed; removeViewImmediate takes the
        // view out synchronously.
        super.dismiss();
        if (dimView != null && attached) {
            windowManager.removeViewImmediate(dimView);
            attached = false;
        }
    }

    public void setDimColor(int dimColor) {
        if (dimView != null) {
            dimView.setBackgroundColor(dimColor);
        }
    }

    /**
     * Forgets every anchor and returns to the full-display rectangle, so the next attach dims the
     * whole screen unless new anchors are set.
     */
    public void clearAnchors() {
        resetBounds();
        if (leftAnchorRef != null) {
            leftAnchorRef.clear();
        }
        if (rightAnchorRef != null) {
            rightAnchorRef.clear();
        }
        if (topAnchorRef != null) {
            topAnchorRef.clear();
        }
        if (bottomAnchorRef != null) {
            bottomAnchorRef.clear();
        }
        if (fullAnchorRef != null) {
            fullAnchorRef.clear();
        }
        fullAnchorRef = null;
        bottomAnchorRef = null;
        topAnchorRef = null;
        rightAnchorRef = null;
        leftAnchorRef = null;
    }

    public void resetBounds() {
        leftBound = 0;
        rightBound = screenWidth;
        bottomBound = screenHeight;
        topBound = 0;
    }

    public void setFullAnchor(View view) {
        fullAnchorRef = new WeakReference<>(view);
        view.getLocationInWindow(location);
        leftBound = location[0];
        // The dim rectangle becomes exactly the view's bounds in window coordinates.
        rightBound = location[0] + view.getWidth();
        bottomBound = location[1] + view.getHeight();
        topBound = location[1];
    }

    public void setLeftAnchor(View view) {
        leftAnchorRef = new WeakReference<>(view);
        view.getLocationInWindow(location);
        // The dim starts at the view's right edge, leaving the view itself undimmed.
        leftBound = location[0] + view.getWidth();
    }

    public void setRightAnchor(View view) {
        rightAnchorRef = new WeakReference<>(view);
        view.getLocationInWindow(location);
        // The dim ends at the view's left edge.
        rightBound = location[0];
    }

    public void setBottomAnchor(View view) {
        bottomAnchorRef = new WeakReference<>(view);
        view.getLocationInWindow(location);
        // The dim ends at the view's top edge.
        bottomBound = location[1];
    }

    public void setTopAnchor(View view) {
        topAnchorRef = new WeakReference<>(view);
        view.getLocationInWindow(location);
        // The dim starts below the view's bottom edge.
        topBound = location[1] + view.getHeight();
    }

    public void setDimAnimationStyle(int animationStyle) {
        // Takes effect at the next attach; -1 restores the default style.
        this.animationStyle = animationStyle;
    }
}
