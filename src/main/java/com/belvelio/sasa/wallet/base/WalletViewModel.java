/*
 * A BaseView subclass that adds nothing beyond a public no-argument constructor.
 */
package com.belvelio.sasa.wallet.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class WalletViewModel extends BaseView {

    public WalletViewModel() {
    }
}
