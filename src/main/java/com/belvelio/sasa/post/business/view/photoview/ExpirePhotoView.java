/*
 * Zooms by scaling the view itself with setScaleX and setScaleY, driven by a ScaleGestureDetector
 * that calls the inner Zoom listener, which keeps its own logical scale in step. Each touch event
 * goes to both the scale detector and a GestureDetector, whose tap callbacks are passed on to the
 * double-tap listener set by the caller. Zoom reports the start and end of each pinch to the scale
 * listener, while refresh resets the scale without telling it.
 */
package com.belvelio.sasa.post.business.view.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvelio.sasa.post.business.view.photoview.listener.PhotoScaleListener;

/**
 * A photo of the story viewer that can be pinch-zoomed (1x to 3x) and reports taps through a
 * double-tap listener. Zooming pauses the story through the scale listener.
 */
public class ExpirePhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final Zoom zoom = new Zoom();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private PhotoScaleListener scaleListener;

    public ExpirePhotoView(Context context) {
        this(context, null);
    }

    public ExpirePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, zoom);
        // The plain listener handles nothing; only the double-tap callbacks below matter, and each
        // returns false when no listener is set.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    /** The zoom state of this view. */
    public Zoom getIPhotoViewImplementation() {
        // This is the same instance the scale detector feeds, so changes made through it affect
        // this view.
        return zoom;
    }

    /** Back to the unzoomed picture, e.g. after a new image was loaded. */
    public void refresh() {
        zoom.reset();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void setScaleStatusListener(PhotoScaleListener listener) {
        this.scaleListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true claims the gesture from its first
        // down so later moves and a second tap arrive.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Pinch zoom around the focus point. */
    public class Zoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Logical zoom, kept between 1 and MAX_SCALE.
         */
        private float scale = 1f;

        void reset() {
            // Resets the view directly; onScaleEnd is not called.
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (scaleListener != null) {
                scaleListener.onScaleStart();
            }
            // true lets the detector keep calling onScale for this pinch.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: scale 2.5 and a pinch factor of 1.5 give 3.75, which is clamped to 3, so
            // factor is 1.2 and the view grows from 2.5 to 3.
            float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            float factor = next / scale;
            scale = next;
            // Multiplying by the ratio keeps the view scale equal to scale as long as both started
            // equal; the view scales about its pivot.
            setScaleX(getScaleX() * factor);
            setScaleY(getScaleY() * factor);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (scaleListener != null) {
                scaleListener.onScaleEnd();
            }
        }
    }
}
