package com.belvelio.sasa.common.wallet;

/**
 * Wallet state fetched at start-up and read by the web bridge.
 */
public class WalletStatus {

    /** Wallet status from the wallet info call; 1 means activated. */
    public static int status = 0;

    /** Account status from the token call. */
    public static int accountStatus = 0;
}
