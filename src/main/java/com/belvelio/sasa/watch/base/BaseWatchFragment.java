/*
 * Empty fragment base that ties AbsLifecycleFragment to a BaseWatchViewModel type.
 */
package com.belvelio.sasa.watch.base;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;

public class BaseWatchFragment<T extends BaseWatchViewModel> extends AbsLifecycleFragment<T> {


}
