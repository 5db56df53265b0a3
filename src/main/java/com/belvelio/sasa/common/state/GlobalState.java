package com.belvelio.sasa.common.state;

/**
 * Process-wide state read by the wallet and account screens.
 */
public class GlobalState {

    /** Wallet status as last fetched by the wallet tab; 1 means activated. */
    public static int walletStatus = 0;

    /** Id of the item being deleted; -1 when none. */
    public static int currentId = -1;
}
