/*
 * Draws a circular record button and runs a timed recording from clicks. An idle click posts a
 * runnable that checks the record permission, reports recordStart, switches to the pressed state
 * and starts a countdown timer. Each tick turns the remaining time into elapsed milliseconds and
 * an arc sweep, then redraws. A click while pressed, or the timer finishing, ends the take, and
 * the listener hears recordShort or recordEnd depending on min_duration. The state field is shared
 * by the click handler, the runnable and onDraw; resetState or a failed permission check sets it
 * back to idle.
 */
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.cjt2325.cameralibrary.listener.CaptureListener;
import com.cjt2325.cameralibrary.util.CJTLogUtil;
import com.cjt2325.cameralibrary.util.CheckPermission;
import com.cjt2325.cameralibrary.util.ScreenUtils;

public class CaptureButton2 extends View {
    private float center_X;
    private float center_Y;
    private float button_outside_radius;
    private float button_inside_radius;
    /**
     * Colours are ARGB; outside_color has alpha 0x88, so the pressed ring is translucent while the
     * idle ring is opaque white.
     */
    private int progress_color = 0xfffa1e2e;
    private int outside_color = 0x88ffffff;
    private int outside_color_no = 0xffffffff;
    private int inside_color = 0xffe4007f;
    /**
     * Edges of the rounded square drawn while pressed: 22dp to 58dp gives a 36dp square centred on
     * the 40dp button centre.
     */
    private int      top;
    private int      right;

    private Paint       mPaint;
    private Paint       mOutPaint;
    private float       progress;
    private int         outCircleLength;
    private int         innerCor;
    private RectF       rectF;

    private LongPressRunnable longPressRunnable;

    public static final int          STATE_IDLE            = 0x001;
    public static final int STATE_PRESS = 0x002;

    /**
     * STATE_IDLE or STATE_PRESS; decides what a click does and which look onDraw paints.
     */
    private int state;
    private int duration;
    private int min_duration;

    private RecordCountDownTimer timer;

    public CaptureButton2(Context context) {
        super(context);
        initView();
    }

    public CaptureButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public CaptureButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        button_outside_radius = ScreenUtils.dp2px(getContext(), 36);
        button_inside_radius = ScreenUtils.dp2px(getContext(), 30);
        outCircleLength = ScreenUtils.dp2px(getContext(), 4);
        innerCor = ScreenUtils.dp2px(getContext(), 10);

        top = ScreenUtils.dp2px(getContext(), 22);
        right = ScreenUtils.dp2px(getContext(), 58);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mOutPaint = new Paint();
        mOutPaint.setAntiAlias(true);
        progress = 0;
        longPressRunnable = new LongPressRunnable();

        state = STATE_IDLE;
        CJTLogUtil.i("CaptureButtom start");
        duration = 15 * 1000;

        CJTLogUtil.i("CaptureButtom end");
        min_duration = 5 * 1000;
        // The centre sits one stroke width in from the edge, 36dp + 4dp = 40dp on both axes, so
        // the 4dp ring stroke stays off the top and left edges.
        center_X = (button_outside_radius + outCircleLength);
        center_Y = center_X;
        // Progress arc bounds: a 72dp square from 4dp to 76dp, giving a 36dp radius about the 40dp
        // centre, so the arc lies over the outer ring.
        rectF = new RectF(
                outCircleLength ,
                outCircleLength ,
                (button_outside_radius) * 2 + outCircleLength,
                (button_outside_radius) * 2 + outCircleLength);

        // The tick interval is duration / 360 in integer milliseconds, about one tick per degree
        // of arc; 15000 / 360 gives 41 ms.
        timer = new RecordCountDownTimer(duration, duration / 360);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start is posted rather than run inline, so the permission check and timer
                // start run on a later pass of the view's message queue.
                if (state == STATE_IDLE) {
                    post(longPressRunnable);
                } else {
                    // A take shorter than min_duration is only reported as short and the timer
                    // keeps running; otherwise the timer is cancelled and recordEnd reports the
                    // finished take.
                    int recordedTime = recorded_time;
                    if (recordedTime < min_duration) {
                        captureLisenter.recordShort(recordedTime);
                    } else {
                        timer.cancel();
                        recordEnd();
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pressed look: translucent ring, a red arc swept clockwise from twelve o'clock by
        // progress degrees, and a rounded square in the same progress colour.
        if (state == STATE_PRESS) {
            mOutPaint.setStyle(Paint.Style.STROKE);
            mOutPaint.setStrokeWidth(outCircleLength);
            mOutPaint.setColor(outside_color);
            canvas.drawCircle(center_X, center_Y, button_outside_radius, mOutPaint);

            mPaint.setColor(progress_color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(outCircleLength);
            canvas.drawArc(rectF, -90, progress, false, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(top, top, right, right), innerCor, innerCor, mPaint);
        } else {
            mOutPaint.setStyle(Paint.Style.STROKE);
            mOutPaint.setStrokeWidth(outCircleLength);
            mOutPaint.setColor(outside_color_no);
            canvas.drawCircle(center_X, center_Y, button_outside_radius, mOutPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(inside_color);
            canvas.drawCircle(center_X, center_Y, button_inside_radius, mPaint);
        }
    }

    private int recorded_time;
    private CaptureListener captureLisenter;

    /**
     * Reports the take as short below min_duration and as ended otherwise, then clears the arc but
     * leaves state at STATE_PRESS; resetState returns it to idle.
     */
    private void recordEnd() {
        if (captureLisenter != null) {
            int recordedTime = recorded_time;
            if (recordedTime < min_duration) {
                captureLisenter.recordShort(recordedTime);
            } else {
                captureLisenter.recordEnd(recordedTime);
            }
        }
        resetRecordAnim();
    }

    private void resetRecordAnim() {
        state = STATE_PRESS;
        progress = 0;
        invalidate();
    }

    /**
     * With duration 15000 and 7500 ms left, recorded_time becomes 7500 and progress 360 - 0.5 *
     * 360 = 180 degrees. The listener receives the remaining milliseconds, not the elapsed ones.
     */
    private void updateProgress(long millisUntilFinished) {
        recorded_time = (int) (duration - millisUntilFinished);
        progress = 360f - millisUntilFinished / (float) duration * 360f;
        if (captureLisenter != null) {
            captureLisenter.recordProgress(millisUntilFinished);
        }
        invalidate();
    }

    /**
     * The timer is rebuilt because both its length and its tick interval come from duration;
     * min_duration needs no rebuild.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        timer = new RecordCountDownTimer(duration, duration / 360);

    }

    public void setMinDuration(int duration) {
        this.min_duration = duration;
    }


    private class RecordCountDownTimer extends CountDownTimer {


        RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateProgress(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Forces a full 360-degree arc and recorded_time equal to duration before ending the
            // take.
            updateProgress(0);
            recordEnd();
        }
    }


    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureLisenter = captureLisenter;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public void resetState() {
        state = STATE_IDLE;
        invalidate();
    }

    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // The context must be an Activity for this cast. A record state other than 1 sets idle
            // and, when a listener is set, reports recordError and stops here.
            if (CheckPermission.getRecordState((Activity) getContext()) != 1) {
                state = STATE_IDLE;
                if (captureLisenter != null) {
                    captureLisenter.recordError();
                    return;
                }
            }
            if (captureLisenter != null) {
                captureLisenter.recordStart();
            }
            state = STATE_PRESS;
            timer.start();
        }
    }
}
