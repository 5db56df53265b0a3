/*
 * Clips everything this FrameLayout draws to a rounded rectangle, and each of the four corners can
 * be turned on or off on its own. The constructors read the radius and the corner flags from XML
 * attributes and then move the view to a software layer. On every frame, dispatchDraw builds a
 * clip path from those fields and draws the children inside it. setRadius changes the radius in
 * pixels and redraws.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.common.R;

/**
 * 圆角布局
 */
public class RoundCornerLayout extends FrameLayout {
    private boolean topLeftEnabled = true;
    private boolean topRightEnabled = true;
    private boolean bottomLeftEnabled = true;
    private boolean bottomRightEnabled = true;
    /**
     * Radius in pixels. The 10 here is replaced in setupAttributes by the cornerRadius attribute,
     * or by 10dp converted to pixels.
     */
    private float radius = 10.0f;


    public RoundCornerLayout(@NonNull Context context) {
        this(context,null);
    }

    public RoundCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttributes(attrs);
        // Puts the view on a software layer, so the clipPath in dispatchDraw is drawn by the
        // software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount remove the clip after the children have drawn, so
        // later drawing is not clipped.
        int count = canvas.save();
        Path path = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // Eight values in x/y pairs, clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left. For example, with only the top corners on and radius 20 this becomes
        // {20,20,20,20,0,0,0,0}.
        float[] p = new float[]{0,0,0,0,0,0,0,0};
        if (topLeftEnabled) {
            p[0] = p[1] = radius;
        }
        if (topRightEnabled) {
            p[2] = p[3] = radius;
        }
        if (bottomRightEnabled) {
            p[4] = p[5] = radius;
        }
        if (bottomLeftEnabled) {
            p[6] = p[7] = radius;
        }
        path.addRoundRect(rect,p, Path.Direction.CW);
        // The clip has to be set before super.dispatchDraw, otherwise the children would draw with
        // square corners.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    //设置圆角大小的api
    public void setRadius(float radius) {
        // The value is used as pixels with no dp conversion, and the corner flags stay as they
        // are.
        this.radius = radius;
        invalidate(); // 重新绘制布局
    }
    
    //获取圆角大小
    public float getRadius() {
        return radius;
    }
    private void setupAttributes(AttributeSet attrs) {
        float dp = dpToPx(10);
        // 获取一组自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SkyRoundCornerLayout);

        // 获取圆角弧度，默认为10dp
        radius = typedArray.getDimension(R.styleable.SkyRoundCornerLayout_cornerRadius, dp);

        // A combined top value wins over the separate left and right values. For example,
        // topEnabled=false turns off both top corners even when topLeftEnabled=true.
        if (typedArray.hasValue(R.styleable.SkyRoundCornerLayout_topEnabled)) {
            // 表示的顶部统一设置
            topLeftEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topEnabled, true);
            topRightEnabled = topLeftEnabled;
        } else {
            // 分别单独设置
            topLeftEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topLeftEnabled, true);
            topRightEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_topRightEnabled, true);
        }

        if (typedArray.hasValue(R.styleable.SkyRoundCornerLayout_bottomEnabled)) {
            // 表示的底部统一设置
            bottomLeftEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomEnabled, true);
            bottomRightEnabled = bottomLeftEnabled;
        } else {
            // 分别单独设置
            bottomLeftEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomLeftEnabled, true);
            bottomRightEnabled = typedArray.getBoolean(R.styleable.SkyRoundCornerLayout_bottomRightEnabled, true);
        }

        // 回收资源
        typedArray.recycle();
    }

    /**
     * dp转px
     */
    private float dpToPx(float valueInDp) {
        // For example, at a density of 3, 10dp becomes 30px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, getResources().getDisplayMetrics());
    }
}
