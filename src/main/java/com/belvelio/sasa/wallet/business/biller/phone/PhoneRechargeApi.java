/*
 * Adds nothing to WalletApi; it is the model type parameter of PhoneRechargeViewModel.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import com.belvelio.sasa.wallet.base.WalletApi;

public class PhoneRechargeApi extends WalletApi {
}
