package com.belvelio.sasa.main.base;

import com.belvelio.sasa.common.base.BaseFragment;

/**
 * 作用: 自己的Fragment基类
 **/
public abstract class MyBaseFragment extends BaseFragment {
}
