package com.belvelio.sasa.common.user;

/**
 * Remit preferences (the "RemitSp" file); the values live in RemitPrefs.
 */
public class RemitSp {

    public static RemitPrefs getInstance() {
        return RemitPrefs.getInstance();
    }
}
