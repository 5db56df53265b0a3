/*
 * Empty BaseView subclass used as the model type of SaSaCallViewModel.
 */
package com.belvelio.sasa.common.mvvm;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class CallModel extends BaseView {
}
