package com.belvelio.sasa.common.user;

/**
 * Wallet preferences; the values live in WalletSp.
 */
public class WalletSP {

    public static WalletSp getInstance() {
        return WalletSp.getInstance();
    }
}
