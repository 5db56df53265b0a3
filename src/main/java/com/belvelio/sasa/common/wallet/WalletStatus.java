package com.belvelio.sasa.common.wallet;

/**
 * Wallet account state fetched at start-up.
 */
public class WalletStatus {

    /** Account status from the token call. */
    public static int accountStatus = 0;
}
