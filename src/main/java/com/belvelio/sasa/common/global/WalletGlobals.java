package com.belvelio.sasa.common.global;

/**
 * Wallet status as last fetched by the wallet home; 1 means activated.
 */
public class WalletGlobals {

    public static int walletStatus = 0;
}
