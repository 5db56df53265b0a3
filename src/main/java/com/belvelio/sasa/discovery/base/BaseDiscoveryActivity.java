/*
 * Generic activity base that adds nothing to AbsLifecycleActivity; DiscoveryAuthLoginActivity
 * extends it.
 */
package com.belvelio.sasa.discovery.base;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class BaseDiscoveryActivity<T extends AbsViewModel> extends AbsLifecycleActivity<T> {

}
