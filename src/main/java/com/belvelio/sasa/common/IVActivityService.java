/*
 * ARouter provider marker interface that declares nothing beyond what IProvider requires.
 */
package com.belvelio.sasa.common;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IVActivityService extends IProvider {
}
