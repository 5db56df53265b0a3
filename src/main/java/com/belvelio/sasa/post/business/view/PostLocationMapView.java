/*
 * Shows a location card with a title, an optional URL line, an image and a delete button. The
 * constructor reads two styleable attributes and passes them to initViews, which chooses the
 * layout and sizes the image. bindLinkInfo fills the content; a delete tap hides the card, then
 * notifies the listener.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;

/**
 * 贴文界面-位置显示信息
 */
public class PostLocationMapView extends LinearLayout {
    // 文章标题
    private TextView titleView;
    // 文章链接地址
    private TextView urlView;
    // 图片地址
    private ImageView imageView;
    // 删除按钮
    private ImageView deleteView;

    // 回调函数
    private OnDeleteListener callback;

    // 上下文
    private Context context;
    // 根节点
    private RelativeLayout rootView;

    public void setCallback(OnDeleteListener callback) {
        this.callback = callback;
    }

    public PostLocationMapView(Context context) {
        this(context, null);
    }

    public PostLocationMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostLocationMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PostUrlLinkView);
        // Both attributes come from the PostUrlLinkView styleable. The delete button shows unless
        // turned off, and the rounded layout is used unless background_right_angle is true. The
        // TypedArray is recycled as soon as both are read.
        boolean showDeleteButton = ta.getBoolean(R.styleable.PostUrlLinkView_show_delete_btn, true);
        boolean backgroundRightAngle = ta.getBoolean(R.styleable.PostUrlLinkView_background_right_angle, false);
        ta.recycle();

        initViews(context, showDeleteButton, backgroundRightAngle);
    }

    /**
     * 初始化视图
     *
     * @param context      上下文
     * @param showDelete   是否显示删除按钮
     * @param rightBgColor 是否使用直角
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context, boolean showDelete, boolean rightBgColor) {
        this.context = context;
        View view;
        int width ;
        // 如果是直角背景样式
        if (rightBgColor) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_location_map_right_angle, this, true);
            // The square layout spans the full screen width; the rounded one subtracts 30dp.
            width = hubert.guide.util.ScreenUtils.getScreenWidth(this.context);
        }
        // 如果是圆角背景样式
        else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_location_map, this, true);
            width = hubert.guide.util.ScreenUtils.getScreenWidth(this.context) - ScreenUtil.dpToPx(30.0F);
        }

        titleView = view.findViewById(R.id.tv_url_title);
        urlView = view.findViewById(R.id.tv_url);
        imageView = view.findViewById(R.id.iv_url_img);
        rootView = view.findViewById(R.id.rl_root_view);
        // Height keeps a 345:140 ratio using integer division: width 1080 gives 1080 * 140 / 345 =
        // 438. Multiplying before dividing avoids losing precision.
        imageView.getLayoutParams().height = width * 140 / 345;
        imageView.getLayoutParams().width = width;

        deleteView = view.findViewById(R.id.iv_url_delete);
        if (showDelete) {
            deleteView.setVisibility(VISIBLE);
        } else {
            deleteView.setVisibility(GONE);
        }
        // 删除链接点击后进行回调
        final View tempView = view;
        // inflate with attachToRoot true returned this view, so the captured view is the whole
        // card.
        deleteView.setOnClickListener(v -> handleDeleteClick(tempView, v));
    }

    /**
     * 执行删除功能操作
     *
     * @param view 删除控件所在的View
     * @param v    点击的View对象
     */
    private void handleDeleteClick(View view, View v) {
        // Hidden before the callback, so the card disappears even when no listener is set.
        view.setVisibility(GONE);
        if (callback != null) {
            callback.onDelete();
        }
    }

    /**
     * 绑定文章的链接信息
     *
     * @param title 图文标题
     * @param url   图文地址
     * @param bean  文章对象信息
     */
    public void bindLinkInfo(String title, String url, PostArticleInfoBean bean) {
        // bean must not be null. The URL line is only ever made visible here, so an empty url
        // leaves it as the layout or an earlier bind set it.
        titleView.setText(title);
        // 如果不为空，就显示url的值
        if (StringUtils2.isNotEmpty(url)) {
            urlView.setVisibility(VISIBLE);
            urlView.setText(url);
        }
        ImageLoadHelper.loadImageOrLocal(imageView, bean.getAzureUrl(), bean.getUrl(), "");
    }

    public interface OnDeleteListener {
        // 删除按钮被点击
        void onDelete();
    }
}
