/*
 * Adds no members to BaseView; CashOutViewModel uses it as its model type.
 */
package com.belvelio.sasa.wallet.business.biller.cashout;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class CashOutModel extends BaseView {
}
