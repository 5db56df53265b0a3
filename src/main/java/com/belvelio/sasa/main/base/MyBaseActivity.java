package com.belvelio.sasa.main.base;

import com.belvelio.sasa.common.base.BaseActivity;

/**
 * 作用: 自己的Activity基类
 **/
public class MyBaseActivity extends BaseActivity {
}
