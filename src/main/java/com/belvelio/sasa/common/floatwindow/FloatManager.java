package com.belvelio.sasa.common.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.ScreenUtil;

/**
 * Floating ball of a web page kept for later (the page URL is KeyboardHeightCache's float URL).
 * A tap reopens the page; dragging shows a red strip at the bottom, and dropping the ball on it
 * removes the ball and stops FloatWindowService. Released elsewhere, the ball snaps to the nearer
 * screen side.
 */
public class FloatManager {
    private static final FloatManager INSTANCE = new FloatManager();

    private Context context;
    private WindowManager windowManager;
    private ImageView ballView;
    private FloatCancelView cancelView;
    private WindowManager.LayoutParams ballParams;
    private boolean attached;

    private FloatManager() {
    }

    public static FloatManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the service context; without overlay permission only onNoPermission runs. */
    public void init(Context context, Runnable onNoPermission) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (!FloatWindowPermission.hasPermission(context) && onNoPermission != null) {
            onNoPermission.run();
        }
    }

    /** Puts the ball and the (hidden) remove strip on screen, once. */
    public void show() {
        if (context == null || attached || !FloatWindowPermission.hasPermission(context)) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        cancelView = new FloatCancelView(context);
        WindowManager.LayoutParams cancelParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(70.0F), type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        cancelParams.gravity = Gravity.BOTTOM;
        windowManager.addView(cancelView, cancelParams);

        ballView = new ImageView(context);
        ballView.setImageResource(R.drawable.common_icon_float_ball);
        int size = ScreenUtil.dpToPx(56.0F);
        ballParams = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        ballParams.gravity = Gravity.TOP | Gravity.START;
        ballParams.x = ScreenUtil.getScreenWidth() - size;
        ballParams.y = ScreenUtil.getScreenHeight() / 3;
        ballView.setOnTouchListener(new BallTouchListener());
        windowManager.addView(ballView, ballParams);
        attached = true;
    }

    public void hideFloatBall() {
        if (ballView != null) {
            ballView.setVisibility(View.GONE);
        }
    }

    public void showFloatBall() {
        if (ballView != null) {
            ballView.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the ball for the page now in the float URL, starting the service if needed. */
    public void addFloatBall() {
        if (attached) {
            showFloatBall();
        } else if (context != null) {
            show();
        }
    }

    /** Removes the ball and stops the service that holds it. */
    public void removeFloatBall() {
        Context appContext = context;
        destroy();
        if (appContext != null) {
            appContext.stopService(new Intent(appContext, FloatWindowService.class));
        }
    }

    public void destroy() {
        if (attached && windowManager != null) {
            windowManager.removeView(ballView);
            windowManager.removeView(cancelView);
        }
        attached = false;
        ballView = null;
        cancelView = null;
    }

    private void openPage() {
        String url = KeyboardHeightCache.getInstance().getFloatUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebParamsBuilder builder = WebParamsBuilder.getInstance().setLoadUrl(url).setTitle("").setFromFloatBall(true);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("params", builder);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean overCancelArea(float rawY) {
        return rawY > ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(70.0F);
    }

    private class BallTouchListener implements View.OnTouchListener {
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = ballParams.x;
                    startY = ballParams.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        cancelView.animateSlide(true, null);
                    }
                    if (dragging) {
                        ballParams.x = (int) (startX + dx);
                        ballParams.y = (int) (startY + dy);
                        windowManager.updateViewLayout(ballView, ballParams);
                        cancelView.setExpanded(overCancelArea(event.getRawY()));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            openPage();
                        }
                        return true;
                    }
                    if (overCancelArea(event.getRawY())) {
                        KeyboardHeightCache.getInstance().setFloatUrl("");
                        cancelView.animateSlide(false, data -> removeFloatBall());
                        return true;
                    }
                    cancelView.setExpanded(false);
                    cancelView.animateSlide(false, null);
                    int screenWidth = ScreenUtil.getScreenWidth();
                    ballParams.x = ballParams.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
                    windowManager.updateViewLayout(ballView, ballParams);
                    return true;
                default:
                    return false;
            }
        }
    }
}
