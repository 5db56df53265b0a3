/*
 * Clips an image view to a rounded rectangle whose four corner radii come from layout attributes,
 * and can paint a coloured fill with a centred label underneath the image. initAttributes reads
 * the radii, onLayout caches the size, and onDraw builds the clip path from those values before
 * drawing the label layer and finally the image. setText stores the label, shortened when longer
 * than two characters, and triggers a redraw.
 */
package com.fendano.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvelio.sasa.common.util.LogUtils;
import com.fendano.video.R;
import com.fendano.video.call.NameAbbreviationUtil;

/**
 * 自定义圆角ImageView
 */
public class CustomRoundAngleImageView extends AppCompatImageView {

    private int defaultRadius = 0;// 默认角弧度
    private int radius; // 圆角半径
    private int leftTopRadius;// 左上角弧度
    private int rightTopRadius;// 右上角弧度
    private int rightBottomRadius;// 右下角弧度
    private int leftBottomRadius;// 左下角弧度
    private Paint paint;

    float viewWidth;
    float viewHeight;


    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    /**
     * 初始化相关属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Below API 18 the view is drawn in software, which canvas path clipping needs on those
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        radius = typeArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_radius, defaultRadius);
        leftTopRadius = typeArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_top_radius, defaultRadius);
        rightTopRadius = typeArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_top_radius, defaultRadius);
        rightBottomRadius = typeArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_bottom_radius, defaultRadius);
        leftBottomRadius = typeArray.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_bottom_radius, defaultRadius);
        // A corner left at the default 0 inherits the shared radius; radius 8 with left_top_radius
        // 12 gives 12 for that corner and 8 for the other three. An explicit 0 cannot be told
        // apart from unset, so it also becomes radius.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }
        typeArray.recycle();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here because onDraw reads these fields; before the first layout both are 0, so
        // nothing gets clipped unless all radii are 0.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }


    /**
     * 重写繘制方法
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 只有宽高足够容纳圆角时才裁剪
        int horizontalRadius = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        // Each sum is the space the larger corner on each side takes; with every corner 10 both
        // sums are 20, so a 100×60 view is clipped while a 15 px wide one is drawn unclipped.
        int verticalRadius = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        if ((viewWidth >= horizontalRadius) && (viewHeight > verticalRadius)) {
            Path radiusPath = new Path();
            // 左顶部
            radiusPath.moveTo(leftTopRadius, 0);
            // 顶部和右上曲线
            radiusPath.lineTo(viewWidth - rightTopRadius, 0);
            // Each corner is a quadratic curve with the view corner as control point, joining
            // points inset by that corner's radius.
            radiusPath.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
            // 右下曲线
            radiusPath.lineTo(viewWidth, viewHeight - rightBottomRadius);
            radiusPath.quadTo(viewWidth, viewHeight,
                    viewWidth - rightBottomRadius, viewHeight);
            // 底部和左下曲线
            radiusPath.lineTo(leftBottomRadius, viewHeight);
            radiusPath.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
            // 左侧和左上曲线
            radiusPath.lineTo(0, leftTopRadius);
            radiusPath.quadTo(0, 0, leftTopRadius, 0);
            // 裁剪画布
            canvas.clipPath(radiusPath);
        }
        // The label is drawn before super.onDraw, so a loaded drawable paints over the fill and
        // text; the fill covers the whole clipped area.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawColor(Color.parseColor("#15af9f"));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getWidth() / 2);
            textPaint.setStrokeWidth(3);
            textPaint.getTextBounds(text, 0, 1, textBounds);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Same vertical centring as CharAvatarView: the negative font-metric top pushes the
            // baseline below the middle.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, getWidth() / 2, baseline, textPaint);

        }
        //调用父类方法绘制图像
        super.onDraw(canvas);
    }


    private static final int[] PLACEHOLDER_COLORS = new int[]{
            0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f,
            0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f,
            0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f, 0x15af9f
    };
    private Paint textPaint;
    private Rect textBounds;
    private String text;
    private int textHash;


    /**
     * 设置在无图片时显示的文字，超过两个字符时取缩写
     *
     * @param text The text to show.
     */
    public void setText(String text) {
        LogUtils.logFormattedWithTag("imageVideo",text + "==============");
        // Empty input clears the label so onDraw skips the fill and text.
        if (TextUtils.isEmpty(text)) {
            this.text = "";
        }else {
            // Labels of one or two characters are kept as given; longer ones go through
            // NameAbbreviationUtil.abbreviate.
            this.text = text.length()>2?NameAbbreviationUtil.abbreviate(text):text;
            this.textHash = this.text.hashCode();
        }

        invalidate();
    }
}
