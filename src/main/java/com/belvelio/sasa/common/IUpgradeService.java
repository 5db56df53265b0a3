/*
 * ARouter provider contract that exposes a single upgrade check taking no arguments.
 */
package com.belvelio.sasa.common;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IUpgradeService extends IProvider {

    void checkUpgrade();

}
