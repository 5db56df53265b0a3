/*
 * Base activity for the delete-account screens that fixes the startup order: a pre-layout hook,
 * layout inflation, view setup, then data loading.
 */
package com.belvelio.fendano.delete.account.base;

import android.os.Bundle;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;

public abstract class BaseDeleteAccountActivity<T extends BaseDeleteAccountViewModel> extends AbsLifecycleActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so subclasses can act before any view exists.
        initPreLayout();
        setContentView(getLayoutId());
        // Runs after setContentView so subclasses can look up views, and data loading follows once
        // they exist.
        initView();
        initData();
    }

    protected void initPreLayout() {
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();
}
