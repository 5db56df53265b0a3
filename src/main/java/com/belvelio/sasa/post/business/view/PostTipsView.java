/*
 * Shows a progress bar beside the current user's avatar, with a retry text and a delete button.
 * setData maps a status to showLoading or setProgress, and both make the whole view visible. The
 * delete button hides the view and notifies the listener; retry only notifies.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.post.R;

/**
 * 显示进度、重试和删除操作的提示View
 */
public class PostTipsView extends LinearLayout {
    // 删除按钮
    private ImageView deleteView;
    // 重试TextView
    private TextView retryView;
    // 图片View
    private ImageView imageView;
    // 进度条
    private ProgressBar progressBar;

    // View根节点
    private View rootView;
    // 上下文
    private Context context;

    // 委托类
    private OnTipsActionListener callback;

    public void setCallback(OnTipsActionListener callback) {
        this.callback = callback;
    }

    public PostTipsView(Context context) {
        this(context, null);
    }

    public PostTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        // The returned root is this view itself, so hiding rootView hides the whole component.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_post_tips, this, true);

        progressBar = rootView.findViewById(R.id.progressbar);
        retryView = rootView.findViewById(R.id.tv_tip_retry);
        imageView = rootView.findViewById(R.id.iv_image);
        deleteView = rootView.findViewById(R.id.iv_tips_del);

        // A max of 100 lets setProgress take a percentage directly.
        progressBar.setMax(100);

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(GONE);

                if (callback != null) {
                    callback.onDeleteClick();
                }
            }
        });

        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetryClick();
                }
            }
        });

        // The avatar is read from the stored user info only once, at construction; later changes
        // to that user do not reach this view.
        ImageUtils.loadAvatar(imageView,
                UserCookies.getUserInfo().getUserId() + "",
                UserCookies.getUserInfo().getImage());
    }

    public void setData(int status) {
        // 0 resets to loading and 1 to 99 set progress. Negative values and 100 or more leave the
        // view unchanged, so setData(100) does nothing.
        if (status == 0) {
            showLoading();
        } else if (status > 0 && status < 100) {
            setProgress(status);
        }
    }

    /**
     * 显示正在加载中
     */
    public void showLoading() {
        rootView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
        progressBar.setProgress(0);
    }

    /**
     * 设置进度值
     * @param value 进度值
     */
    public void setProgress(int value) {
        // Also makes the view visible again, undoing an earlier delete tap.
        rootView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
        progressBar.setProgress(value);
    }

    public interface OnTipsActionListener {
        // 重试按钮被点击事件
        void onRetryClick();

        // 删除操作回调
        void onDeleteClick();
    }
}
