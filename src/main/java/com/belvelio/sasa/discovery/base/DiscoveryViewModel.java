/*
 * Empty BaseView subtype, used as the AbsViewModel type argument by the view models here.
 */
package com.belvelio.sasa.discovery.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class DiscoveryViewModel extends BaseView {

}
