/*
 * A ScrollView that, when pulled down at its top, stretches a header view's height by a fraction
 * of the drag and animates it back to its recorded height on release, and fades an optional view
 * in as the content scrolls. setPullViews must be called before any touch arrives, because it
 * creates the Scroller and captures the header's LayoutParams and original height, which
 * onTouchEvent and computeScroll both use. Touch handling writes the stretched height directly;
 * after release, computeScroll applies the Scroller's value frame by frame and updates the fading
 * view on every frame.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

/**
 * 可以下拉缩放的ScrollView
 * 调用setPullViews初始化
 * 可以设置透明度渐变图层
 */
public class PullZoomView extends ScrollView {

    /**
     * The same LayoutParams object held by zoomView; its height is changed in place and then set
     * again so the change takes effect.
     */
    private ViewGroup.LayoutParams layoutParams;
    private View zoomView;//需要放大的或者下拉的View
    private View footerView;
    private View overlayView;

    private Scroller scroller;//动画操作 执行回弹
    private float lastTouchX;
    private float lastTouchY;

    private int touchSlop;//移动的判断精度
    /**
     * Taken from layoutParams.height, so it is a pixel height only when the header has a fixed
     * height rather than MATCH_PARENT or WRAP_CONTENT.
     */
    private int originalHeight;//放大view的原始高度
    private float zoomRatio = 1.5f;//放大的大小比
    private int animDuration = 500;//滚动完成时间

    private boolean dragging = false;//拖拽
    private boolean zooming = false;//放大
    private boolean scrolling = false;//滚动
    private View alphaView;//渐变view

    public PullZoomView(Context context) {
        this(context, null);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置需要下拉放大的View，并记录其原始高度
     */
    public void setPullViews(View zoomView, View overlayView, View footerView) {
        this.zoomView = zoomView;
        this.overlayView = overlayView;
        this.footerView  =footerView;
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        layoutParams = zoomView.getLayoutParams();
        originalHeight = layoutParams.height;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                lastTouchY = touchY;
                // A touch during the spring-back stops it, leaving the header at its current
                // height.
                scroller.abortAnimation();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // If ACTION_DOWN never reached this method, the drag starts on the first MOVE.
                if (!dragging) {
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    scroller.abortAnimation();
                    dragging = true;
                }
                float offsetX = touchX - lastTouchX;
                float offsetY = touchY - lastTouchY;
                // The offset is measured from the down point, so the height follows the total
                // drag; it applies only at the top, for a mostly downward move beyond the touch
                // slop.
                if (isAtTop() && offsetY > 0 && offsetY > Math.abs(offsetX) && offsetY > touchSlop) {
                    int newHeight;
                    // The drag is divided by zoomRatio and rounded: a 150 px drag at ratio 1.5
                    // gives 100.5, cast to 100 added pixels.
                    int addedHeight = (int) (offsetY / zoomRatio + 0.5);
                    if (addedHeight > 0) {
                        newHeight = originalHeight + addedHeight;
                        zooming = true;
                    } else {
                        newHeight = originalHeight;
                        zooming = false;
                    }
                    layoutParams.height = newHeight;
                    zoomView.setLayoutParams(layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (zooming) {
                    // Animates y from the current height back to originalHeight; with height 400
                    // and original 300, it runs from 400 to 300 over 500 ms.
                    scroller.startScroll(0, layoutParams.height, 0, -(layoutParams.height - originalHeight), animDuration);
                    zooming = false;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
        }
        // While zooming, the event is consumed and super is not called, so the ScrollView does not
        // scroll; otherwise normal scrolling applies.
        return zooming || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        updateAlphaView(getScrollY());
        // Each frame applies the Scroller's current y as the header height and asks for another
        // frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            layoutParams.height = scroller.getCurrY();
            zoomView.setLayoutParams(layoutParams);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (scrolling) {
            scrolling = false;
        }
    }


    private boolean isAtTop() {
        return getScrollY() <= 0;
    }

    //渐变view--
    public void setAlphaView(View alphaView) {
        this.alphaView = alphaView;
    }

    /**
     * Alpha rises linearly with scroll over originalHeight: a scroll of 150 with height 300 gives
     * 0.5; past 300 it is fully opaque, and at or above the top it is 0.
     */
    private void updateAlphaView(int scrollH) {
        if(alphaView != null) {
            if( scrollH > 0) {
                if(scrollH > originalHeight ) {
                    alphaView.setAlpha(1.0f);
                } else {
                    alphaView.setAlpha((float)scrollH / (float)originalHeight);
                }
            }  else {//滚动小于等于0
                alphaView.setAlpha(0f);
            }
        }
    }
    //渐变view-- end

}
