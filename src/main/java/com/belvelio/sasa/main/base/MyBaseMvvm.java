/*
 * Empty subclass of BaseView that adds no fields or behaviour of its own.
 */
package com.belvelio.sasa.main.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class MyBaseMvvm extends BaseView {
}
