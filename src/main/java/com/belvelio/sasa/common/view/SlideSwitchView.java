/*
 * Draws a CheckBox as a track bitmap with a square thumb bitmap over it, and keeps its own checked
 * flag. A click calls animateTo, which runs SlideAnimator; each frame, stepAnimation moves thumbX
 * by one 16 ms step and postRunnable re-queues the animator on handler 16 ms later. When the thumb
 * reaches minX or maxX, the loop stops and setCheckedDelayed posts the state change 10 ms later.
 * That call notifies the widget listener, then setChecked updates the flag, the bitmaps and the
 * public listener. The view measures itself to the scaled bitmap size whatever its parent asks
 * for.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvelio.sasa.common.R;

public class SlideSwitchView extends CheckBox {

    private int clickTimeout;
    private int touchSlop;

    /**
     * Float x of the thumb during an animation; it is copied into thumbX on each frame.
     */
    private float position;
    /**
     * Signed slide speed in pixels per second: positive moves toward maxX, negative toward minX.
     */
    private float speed;

    private Bitmap background;
    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;
    private Bitmap currentThumb;
    private Bitmap thumbBitmap;
    private Bitmap thumbPressedBitmap;
    private RectF bounds;
    private float bgWidth;
    private float bgHeight;
    private float thumbWidth;
    private float thumbX;
    private float minX;
    private float maxX;

    private boolean notifying;
    private boolean animating;

    private Paint paint;

    private final int maxAlpha = 255;
    private int alpha = maxAlpha;

    private boolean checked = false;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener widgetCheckedListener;

    /**
     * Speed in dp per second, converted to pixels in slideDistance.
     */
    private final float slideThreshold = 350;
    private float slideDistance;

    /**
     * Field initializers run after the CheckBox constructor, so resources are available. On a
     * 1080x1920 screen this gives a default of 135x80 px.
     */
    private final int defaultWidth = getResources().getDisplayMetrics().widthPixels / 8;
    private final int defaultHeight = getResources().getDisplayMetrics().heightPixels / 24;

    private Context context;

    /***
     * 推荐
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        this.context = context;
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
        this.context = context;
    }

    public SlideSwitchView(Context context) {
        this(context, null);
        this.context = context;
    }

    /***
     * 初始化配置
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);

        Resources res = context.getResources();
        // bmWidth and bmHeight give a bounding box; 0 or absent means the screen-based default
        // size is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        int bmWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, 0);
        int bmHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, 0);
        a.recycle();

        float defaultScale, viewScale;
        int width = defaultWidth;
        int height = defaultHeight;
        // Fits the default aspect ratio inside the requested box. With a 135x80 default (ratio
        // 1.6875) and a 200x100 box (ratio 2), height stays 100 and width becomes 168. A 100x100
        // box gives width 100 and height 59.
        if (bmWidth > 0 && bmHeight > 0) {
            defaultScale = (float) defaultWidth / (float) defaultHeight;
            viewScale = (float) bmWidth / (float) bmHeight;
            if (viewScale > defaultScale) {
                height = bmHeight;
                width = (int) (height * defaultScale);
            } else if (viewScale < defaultScale) {
                width = bmWidth;
                height = (int) (width / defaultScale);
            } else {
                width = bmWidth;
                height = bmHeight;
            }
        }
        //noinspection unused
        clickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        checkedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
        uncheckedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
        thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
        thumbPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);

        checkedBitmap = Bitmap.createScaledBitmap(checkedBitmap, width, height, true);
        uncheckedBitmap = Bitmap.createScaledBitmap(uncheckedBitmap, width, height, true);
        // The thumb is a square whose side equals the track height, so it spans the track
        // vertically.
        thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, height, height, true);
        thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, height, height, true);
        currentThumb = thumbBitmap;

        // The checked field is still false here, so the switch always starts off, with the thumb
        // at minX.
        background = checked ? checkedBitmap : uncheckedBitmap;
        bgWidth = checkedBitmap.getWidth();
        bgHeight = checkedBitmap.getHeight();
        thumbWidth = thumbBitmap.getWidth();

        minX = 0;
        // Travel range of the thumb's left edge; for a 135x80 track it is 0 to 55.
        maxX = bgWidth - thumbWidth;
        thumbX = checked ? maxX : minX;

        // Converts dp to px with rounding; at density 2 this gives 700 px/s.
        slideDistance = (int) (slideThreshold * res.getDisplayMetrics().density + 0.5f);
        // Layer bounds for onDraw, so the alpha applies to exactly the track area.
        bounds = new RectF(0, 0, bgWidth, bgHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled switch is drawn at alpha 85, a third of full opacity.
        alpha = enabled ? maxAlpha : maxAlpha / 3;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        // Reads the view's own flag, which setChecked maintains in place of the CheckBox
        // implementation.
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /***
     * 设置CheckBox 属性， 延时10ms，保证onCheckedChangeListener的监听
     *
     * @param checked boolean
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (widgetCheckedListener != null) {
                    // Runs before setChecked flips the flag. After a slide that reached the
                    // opposite end, the listener therefore receives the new value while the old
                    // one is still stored.
                    widgetCheckedListener.onCheckedChanged(SlideSwitchView.this, !SlideSwitchView.this.checked);
                }
                setChecked(checked);
            }
        }, 10);
    }

    /***
     * 选中状态
     *
     * @param checked boolean
     */
    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing and calls no listener.
        if (this.checked != checked) {
            this.checked = checked;
            thumbX = checked ? maxX : minX;
            background = checked ? checkedBitmap : uncheckedBitmap;
            invalidate();
            // Guards against re-entry. If the listener itself calls setChecked, the flag and
            // drawing update, but the listener is not called a second time.
            if (notifying) {
                return;
            }
            notifying = true;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

    /***
     * CheckChange事件
     *
     * @param onCheckedChangeListener OnCheckedChangeListener
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /***
     * CheckChange事件
     *
     * @param onCheckedChangeListener OnCheckedChangeListener
     */
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeListener) {
        widgetCheckedListener = onCheckedChangeListener;
    }

    @Override
    public boolean performClick() {
        // Does not call super, so the CheckBox click handling is skipped and only the slide
        // starts; it always reports the click as handled.
        animateTo(!checked);
        return true;
    }

    /***
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws both bitmaps into one layer so that the disabled alpha applies to them together;
        // restore composites and pops that layer.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(background, 0, 0, paint);
        canvas.drawBitmap(currentThumb, thumbX, 0, paint);
        canvas.restore();
    }

    /***
     * @param widthMeasureSpec  int
     * @param heightMeasureSpec int
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs; the size is fixed by the bitmaps scaled in init.
        setMeasuredDimension((int) bgWidth, (int) bgHeight);
    }

    /***
     * 触发滑动事件
     *
     * @param nextStatus boolean
     */
    private void animateTo(boolean nextStatus) {
        animating = true;
        // The sign picks the direction, toward maxX when turning on and toward minX when turning
        // off.
        speed = nextStatus ? slideDistance : -slideDistance;
        position = thumbX;
        // Drops any frame still queued from an earlier slide, so two animator loops never advance
        // the thumb at once.
        handler.removeMessages(1000);
        // The first step runs at once on the calling thread; later steps come through handler.
        new SlideAnimator().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    /***
     * 滑动事件
     */
    private void stepAnimation() {
        // One 16 ms frame of movement. At 700 px/s each step is 11.2 px, so sliding from 0 to 55
        // takes 5 steps, with the last one clamped to 55.
        position += speed * 16 / 1000f;
        if (position <= minX) {
            stopAnimation();
            position = minX;
            setCheckedDelayed(false);
        } else if (position >= maxX) {
            stopAnimation();
            position = maxX;
            setCheckedDelayed(true);
        }
        thumbX = position;
        invalidate();
    }

    private final class SlideAnimator implements Runnable {
        @Override
        public void run() {
            // The step that reaches an end clears animating inside stepAnimation, but run still
            // posts once more; that extra run returns here and ends the loop.
            if (!animating) {
                return;
            }
            stepAnimation();
            postRunnable(this);
        }
    }

    /**
     * Executes the Runnable carried in a message with code 1000. The no-argument Handler binds to
     * the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (msg.obj != null) {
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                }
            }
        }

    };

    public void postRunnable(Runnable runnable) {
        // A new Message is built for every frame, tagged 1000 so that animateTo can cancel it.
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;

        handler.sendMessageDelayed(msg, 16);
    }

}
