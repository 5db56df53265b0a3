package com.belvelio.sasa.common.state;

/**
 * Process-wide state read by the wallet and account screens.
 */
public class GlobalState {

    /** Id of the item being deleted; -1 when none. */
    public static int currentId = -1;
}
