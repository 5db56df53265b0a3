package com.belvelio.sasa.live.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel of the live room: inflates getLayoutId() on init(), shows it in parentView on attach()
 * and takes it out again on release(). Constructor arguments are handed to setParams first.
 */
public abstract class BaseView {

    protected Context context;
    protected Activity activity;
    protected ViewGroup parentView;
    protected View contentView;

    public BaseView(Context context, ViewGroup parentView) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.parentView = parentView;
    }

    public BaseView(Context context, ViewGroup parentView, Object... args) {
        this(context, parentView);
        setParams(args);
    }

    protected void setParams(Object... args) {
    }

    protected abstract int getLayoutId();

    /** Looks up the panel's views; runs at the end of init(). */
    public abstract void initViews();

    public void init() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, parentView, false);
        }
        initViews();
    }

    public void attach() {
        if (contentView != null && parentView != null && contentView.getParent() == null) {
            parentView.addView(contentView);
        }
    }

    public void release() {
        if (contentView != null && parentView != null) {
            parentView.removeView(contentView);
        }
    }

    /** Hides the panel; it stays attached so it can be shown again. */
    public void dismiss() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    protected View findView(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }
}
