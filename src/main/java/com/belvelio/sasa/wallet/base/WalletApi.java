package com.belvelio.sasa.wallet.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

/**
 * Model of the wallet view models: sends their requests (see BaseView).
 */
public class WalletApi extends BaseView {
}
