/*
 * Sends small expression icons floating up from a fixed point near the bottom right of the screen.
 * The constructor precomputes six curved paths from that point. showLight takes an idle
 * LiveLightView from a pool of at most ten, sets its image and starts it on a randomly chosen
 * path. Views are added to the container once and reused after their animation ends. release stops
 * the views and drops the context, container and paths, and after that showLight does nothing.
 */
package com.belvelio.sasa.live.lightfloat;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.live.custom.LiveLightView;
import com.belvelio.sasa.live.util.ExpressionIcons;
import com.belvelio.sasa.live.util.RandomUtil;
import com.belvelio.sasa.live.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class FloatingLightController {
    private Context context;
    private ViewGroup container;

    private int startX;
    private int startY;

    private TimeInterpolator interpolator;
    private PathMeasure[] paths;

    /**
     * Pool in creation order, never larger than ten; views return to use through their idle flag,
     * not by being removed.
     */
    private List<LiveLightView> lightViews;
    private boolean released;

    public FloatingLightController(Context context, ViewGroup container) {
        // Resets the offset shared by every LiveLightView, so path points are used as computed.
        LiveLightView.yOffset = 0;
        this.context = context;
        this.container = container;
        ScreenInfo screenInfo = ScreenInfo.getInstance();
        // Start point is 4/5 of the screen width across and 50dp above the bottom; e.g. on a
        // 1080-pixel-wide screen x is 864.
        startX = screenInfo.getScreenWidth() * 4 / 5;
        startY = screenInfo.getScreenHeight() - ScreenUtil.dpToPx(50.0F);

        // Each path is a relative cubic from the start point that ends 300dp higher. The end x
        // differs: 100dp left, 50dp left, 50dp left, straight up, 50dp right, 50dp right. The
        // control points give each path a different bend.
        paths = new PathMeasure[6];
        int offsetX = ScreenUtil.dpToPx(50.0F);
        int stepHeight = ScreenUtil.dpToPx(100.0F);
        int singleHeight = ScreenUtil.dpToPx(200.0F);
        int totalHeight = ScreenUtil.dpToPx(300.0F);

        Path path = new Path();
        path.lineTo(0, 0);
        path.moveTo(startX, startY);
        path.rCubicTo(0, -stepHeight, -stepHeight, -singleHeight, -stepHeight, -totalHeight);
        paths[0] = new PathMeasure(path, false);

        Path path2 = new Path();
        path2.lineTo(0, 0);
        path2.moveTo(startX, startY);
        path2.rCubicTo(0, -singleHeight, -offsetX, -singleHeight, -offsetX, -totalHeight);
        paths[1] = new PathMeasure(path2, false);

        Path path3 = new Path();
        path3.lineTo(0, 0);
        path3.moveTo(startX, startY);
        path3.rCubicTo(stepHeight, -stepHeight, 0, -totalHeight, -offsetX, -totalHeight);
        paths[2] = new PathMeasure(path3, false);

        Path path4 = new Path();
        path4.lineTo(0, 0);
        path4.moveTo(startX, startY);
        path4.rCubicTo(0, -stepHeight, stepHeight, -singleHeight, 0, -totalHeight);
        paths[3] = new PathMeasure(path4, false);

        Path path5 = new Path();
        path5.lineTo(0, 0);
        path5.moveTo(startX, startY);
        path5.rCubicTo(0, -singleHeight, offsetX, -singleHeight, offsetX, -totalHeight);
        paths[4] = new PathMeasure(path5, false);

        Path path6 = new Path();
        path6.lineTo(0, 0);
        path6.moveTo(startX, startY);
        path6.rCubicTo(-stepHeight, -stepHeight, 0, -totalHeight, offsetX, -totalHeight);
        paths[5] = new PathMeasure(path6, false);

        lightViews = new ArrayList<>();
        // One interpolator is shared by all pooled views, so each flight starts and ends slowly.
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void showLight(int expressionType) {
        if (released) {
            return;
        }
        LiveLightView view = obtainIdleView();
        // When all ten views are busy, obtainIdleView returns null and this call shows nothing.
        if (view != null) {
            // 100 picks a random expression
            if (expressionType == 100) {
                // For the random case the type is RandomUtil.randomInt(6) plus one; any other
                // value goes straight to ExpressionIcons.
                view.setImageResource(ExpressionIcons.getExpressionRes(RandomUtil.randomInt(6) + 1));
            } else {
                view.setImageResource(ExpressionIcons.getExpressionRes(expressionType));
            }
            // The path is picked at random on its own, independent of the icon.
            view.start(paths[RandomUtil.randomInt(6)]);
        }
    }

    private LiveLightView obtainIdleView() {
        if (released) {
            return null;
        }
        // The first idle view in list order is taken and marked busy at once, so another call
        // can't hand it out too.
        for (LiveLightView view : lightViews) {
            if (view.isIdle()) {
                view.setIdle(false);
                return view;
            }
        }
        // The pool grows only when no view is idle. Each new view is 26dp square and added to the
        // container once, never removed.
        if (lightViews.size() < 10) {
            LiveLightView view = new LiveLightView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.dpToPx(26.0F), ScreenUtil.dpToPx(26.0F));
            view.setLayoutParams(params);
            // A new view is handed straight to the caller, so it starts busy.
            view.setIdle(false);
            view.setInterpolator(interpolator);
            lightViews.add(view);
            container.addView(view);
            return view;
        } else {
            return null;
        }
    }

    public void release() {
        this.released = true;
        if (lightViews != null) {
            for (LiveLightView lightView : lightViews) {
                lightView.release();
            }
            // Views are released and dropped from the list but stay in the container.
            lightViews.clear();
        }
        // released, set above, keeps showLight and obtainIdleView from reaching these nulled
        // fields afterwards.
        context = null;
        container = null;
        paths = null;
    }
}
