package com.belvelio.sasa.common.manager;

import com.belvelio.sasa.common.user.WalletSp;

/**
 * Country the wallet serves the user in; stored in WalletSp.
 */
public class CountryManager {

    private static final CountryManager instance = new CountryManager();

    public static CountryManager getInstance() {
        return instance;
    }

    public String getCountryCode() {
        return WalletSp.getInstance().getServiceCountryCode();
    }
}
