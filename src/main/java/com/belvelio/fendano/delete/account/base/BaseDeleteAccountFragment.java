/*
 * Base fragment for the delete-account steps: the layout id comes from getLayoutId, and after the
 * parent initializes, views are set up before data is loaded.
 */
package com.belvelio.fendano.delete.account.base;

import android.os.Bundle;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;

public abstract class BaseDeleteAccountFragment<T extends BaseDeleteAccountViewModel> extends AbsLifecycleFragment<T> {

    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Views come first so that initData and its callbacks find them ready.
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();
}
