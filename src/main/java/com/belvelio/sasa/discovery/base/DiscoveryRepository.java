package com.belvelio.sasa.discovery.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

/**
 * Model of the discovery view models: sends their requests (see BaseView).
 */
public class DiscoveryRepository extends BaseView {
}
