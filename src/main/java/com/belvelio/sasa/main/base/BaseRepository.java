package com.belvelio.sasa.main.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

/**
 * Model of the main module's view models: sends their requests through BaseView.
 */
public class BaseRepository extends BaseView {
}
