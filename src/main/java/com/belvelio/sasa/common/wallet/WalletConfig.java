package com.belvelio.sasa.common.wallet;

/**
 * Wallet kind of the current user; 1 is the full wallet.
 */
public class WalletConfig {

    public static int walletType = 0;
}
