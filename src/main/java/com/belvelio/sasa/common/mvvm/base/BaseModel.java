package com.belvelio.sasa.common.mvvm.base;

/**
 * Model type of the live-streaming view models; sends requests like any BaseView.
 */
public class BaseModel extends BaseView {
}
