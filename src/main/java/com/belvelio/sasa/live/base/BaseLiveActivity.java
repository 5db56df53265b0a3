/*
 * Live-screen activity base that only narrows AbsLifecycleActivity's model type to
 * BaseLiveViewModel.
 */
package com.belvelio.sasa.live.base;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;

public class BaseLiveActivity<T extends BaseLiveViewModel>  extends AbsLifecycleActivity<T> {
}
