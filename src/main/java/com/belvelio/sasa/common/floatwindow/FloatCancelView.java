/*
 * Red bar drawn across the bottom of its area with a delete icon, which slides up into view and
 * back down on request. animateSlide moves the view by its measured height with the view's
 * property animator. Its listener records the direction and the running or finished state in
 * stateFlags, and a request for the direction already recorded is skipped. setExpanded switches to
 * a taller bar and redraws, and onMeasure falls back to the screen width and 60dp when not given
 * exact sizes. The view starts GONE and is made visible only when a show animation starts.
 */
package com.belvelio.sasa.common.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.ScreenUtil;

public class FloatCancelView extends View {

    // Set once the slide animation has finished
    private final static int FLAG_IDLE = 0x1000;
    // Set while the slide animation is running
    private final static int FLAG_ANIMATING = 0x2000;
    /**
     * Direction bits. stateFlags holds at most one of them, combined with FLAG_IDLE or
     * FLAG_ANIMATING. Neither is set before the first animation, so the first call is never
     * skipped.
     */
    private final static int FLAG_STATE_SHOW = 1;
    private final static int FLAG_STATE_HIDDEN = 2;

    private int stateFlags = FLAG_IDLE;
    private boolean expanded = false;
    /**
     * Cleared by the first animateSlide call, which first moves the view down by one measured
     * height.
     */
    private boolean needsInitialPosition = true;

    /**
     * Bar height of 60dp, and the 10dp added when expanded, both converted to pixels.
     */
    private float cancelHeight;
    private float offset;
    private Paint paint;

    public FloatCancelView(Context context) {
        this(context, null);
    }

    public FloatCancelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatCancelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cancelHeight = ScreenUtil.dpToPx(60.0F);
        offset = ScreenUtil.dpToPx(10.0F);

        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FF3B30"));

        setVisibility(View.GONE);
    }

    /**
     * onHidden runs only when a hide slide ends; show requests never call it, and it may be null.
     */
    public void animateSlide(final boolean show, final Callback<Void> onHidden) {
        if( needsInitialPosition ){
            setTranslationY(getMeasuredHeight());
            needsInitialPosition = false;
        }

        if( show ) {
            if( (stateFlags & FLAG_STATE_SHOW) != 0 ){
                return;
            }
        } else {
            if( (stateFlags & FLAG_STATE_HIDDEN) != 0 ){
                return;
            }
        }

        // Show slides to its resting place over 100ms after a 50ms delay. Hide slides down by the
        // measured height over 200ms after a 100ms delay.
        animate().translationY(show ? 0 : getMeasuredHeight()).setDuration(show ? 100 : 200)
                .setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if( show && getVisibility() != View.VISIBLE){
                    setVisibility(View.VISIBLE);
                }

                // The state is recorded when the animation actually starts, after the start delay.
                stateFlags = (show ? FLAG_STATE_SHOW : FLAG_STATE_HIDDEN) | FLAG_ANIMATING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if( !show && onHidden != null){
                    onHidden.onCall(null);
                }

                stateFlags = (show ? FLAG_STATE_SHOW : FLAG_STATE_HIDDEN) | FLAG_IDLE;
            }
        }).setStartDelay(show ? 50 : 100).start();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Expanding moves the bar's top edge up by offset, making it 70dp tall instead of 60dp.
        // Its bottom stays at the view's bottom.
        if( expanded ){
            canvas.drawRect(0, getHeight() - cancelHeight - offset, getWidth(), getHeight(), paint);
        } else {
            canvas.drawRect(0, getHeight() - cancelHeight, getWidth(), getHeight(), paint);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_icon_float_del);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // The icon is centred horizontally using integer division and sits offset/2 below the
        // vertical centre. For example, height 180, offset 30 and icon height 60 give a top of 75
        // instead of 60.
        canvas.drawBitmap(bitmap, (getWidth() - bw) / 2,
                (getHeight() + offset - bh) / 2.0f, new Paint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth, measureHeight;
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);

        // Only EXACTLY is honoured. AT_MOST and UNSPECIFIED fall back to the screen width here,
        // and to 60dp for the height below.
        if (widthModel == MeasureSpec.EXACTLY) {
            measureWidth = widthValue;
        } else {
            measureWidth = ScreenUtil.getScreenWidth();
        }

        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);

        if (heightModel == MeasureSpec.EXACTLY) {
            measureHeight = heightValue;
        } else {
            measureHeight = ScreenUtil.dpToPx(60.0F);
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }
}
