/*
 * A ScrollView that stretches an attached ImageView when the user drags down and springs it back
 * to its original height on release. dispatchTouchEvent does the work. ACTION_DOWN records the
 * image's geometry and builds a DampLimit. ACTION_MOVE turns the drag distance into a damped
 * height and writes it into the image's layout params. ACTION_UP starts a Scroller from the
 * image's current bottom back to the recorded height, and computeScroll lays the image out at each
 * step. setImageView must be called before the first touch, because every event dereferences
 * imageView.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 阻尼效果
 */
public class DampView extends ScrollView {

    ImageView imageView;
    int imageLeft;
    int imageBottom;

    float touchX;
    float touchY;
    float downX;
    float downY;

    DampLimit limit;

    int viewWidth;
    int viewHeight;
    int imageHeight;

    private float lastY;

    /**
     * 回弹动画
     */
    private Scroller scroller;

    /**
     * Set on ACTION_UP so computeScroll also copies the animated height into the layout params;
     * during a move it blocks the shrink branch once the image is back at its original size.
     */
    boolean stretched;  //是否拉伸

    public DampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public DampView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }


    private int[] windowLocation = new int[2];
    private int[] screenLocation = new int[2];
    private boolean aligned = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The default dispatch runs first, so normal scrolling and child touches still happen. Its
        // result is ignored, and this view claims every event by returning true.
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        // While the spring-back animation is running, the stretch logic is skipped and the event
        // is left to the default dispatch above.
        if (!scroller.isFinished()) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();

        // Growing the image and starting the spring-back both require the image's window y to
        // equal this view's screen y.
        imageView.getLocationInWindow(windowLocation);
        this.getLocationOnScreen(screenLocation);
        int top = imageView.getTop();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // If the two y values differ at touch-down, aligned stays false until a move finds
                // them equal again.
                if (windowLocation[1] != screenLocation[1]) {
                    aligned = false;
                }
                imageLeft = imageView.getLeft();
                imageBottom = imageView.getBottom();
                viewWidth = this.getWidth();
                viewHeight = this.getHeight();
                imageHeight = imageView.getHeight();
                downX = touchX;
                downY = touchY;
                // Only the left and bottom values are kept. damp adds the damped drag to the
                // recorded bottom, and the check further down accepts heights up to bottom + 200,
                // which with the 2.5 divisor is a downward drag of 500 px.
                limit = new DampLimit(imageView.getLeft(), imageView.getBottom(), imageView.getLeft(), imageView.getBottom() + 200);

                break;
            case MotionEvent.ACTION_MOVE:
                if (!aligned) {
                    if (windowLocation[1] == screenLocation[1]) {
                        // The drag is restarted from the point where the positions line up again,
                        // so the image does not jump by the distance dragged before that.
                        downY = touchY;
                        aligned = true;
                    }
                }
                // Stretching only applies while the image is visible and its top is not scrolled
                // above this view.
                if (imageView.isShown() && imageView.getTop() >= 0) {
                    if (limit != null) {
                        int dampEffectHeight = limit.damp(touchY - downY);
                        // The finger is moving up and the image is still taller than its original
                        // height, so it shrinks back along the same damped curve.
                        if (!stretched && touchY < lastY) {
                            if (imageView.getHeight() > imageHeight) {
                                scrollTo(0, 0);
                                // The positions are read again after scrollTo(0, 0), so the checks
                                // below compare the new scroll state.
                                imageView.getLocationInWindow(windowLocation);
                                this.getLocationOnScreen(screenLocation);
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.height = dampEffectHeight;
                                imageView.setLayoutParams(layoutParams);
                                if (imageView.getHeight() == imageHeight && windowLocation[1] == screenLocation[1]) {
                                    stretched = true;

                                }

                                if (aligned) {
                                    if (windowLocation[1] != screenLocation[1]) {
                                        aligned = false;
                                    }
                                }
                            }
                        }


                        // 向下拉，图片高度不断增加，且高度不超过最大限制
                        if (dampEffectHeight >= imageBottom && dampEffectHeight <= imageBottom + 200) {
                            if (windowLocation[1] == screenLocation[1]) {
                                // Growth happens only while the finger moves down since the
                                // previous event; upward moves are handled by the shrink branch.
                                if (touchY > lastY) {
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.height = dampEffectHeight;
                                    imageView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                    // The flag is cleared after every move handled here, so the shrink branch is
                    // checked again on the next move event.
                    stretched = false;

                }

                // lastY is updated on every move, even when stretching is skipped, so the
                // direction always compares two consecutive events.
                lastY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                if (windowLocation[1] == screenLocation[1]) {
                    stretched = true;
                    // The animation runs over 500 ms from (left, bottom) to (0, imageHeight). For
                    // example, a bottom of 750 and imageHeight of 600 give dy = -150, so y falls
                    // from 750 to 600. invalidate() triggers computeScroll.
                    scroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0 - imageView.getLeft(), imageHeight - imageView.getBottom(), 500);
                    invalidate();
                }
                aligned = true;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            // The image is laid out directly with top 0 and bottom currY, so its bottom edge
            // follows the animated y.
            imageView.layout(0, 0, currX + imageView.getWidth(), currY);
            invalidate();

            if (!scroller.isFinished() && stretched) {
                // Copying currY into the layout params, only while it exceeds 200, keeps the next
                // layout pass from resetting the height that layout() just applied.
                if (currY > 200) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = currY;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Returning 0 stops the ScrollView from scrolling on its own to bring a focused or requested
     * child rectangle on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    /**
     * ImageView的移动范围。
     */
    public class DampLimit {
        private int left;
        private int bottom;

        public DampLimit(int left, int bottom, int right, int bottomLimit) {
            this.left = left;
            this.bottom = bottom;
        }

        /**
         * 根据拖动距离计算阻尼后的高度
         */
        public int damp(float moveY) {
            // Dividing by 2.5 damps the drag, and the result is truncated toward zero. With bottom
            // 600, moveY 100 gives 640 and moveY -50 gives 580.
            return (int) (bottom + moveY / 2.5f);
        }
    }

}
