/*
 * Treats server error code 4003 alone as an expired subscription.
 */
package com.belvelio.sasa.watch.util;

public class ErrorCodeChecker {

    public static boolean isSubscribeExpired(int errorCode) {
        return errorCode == 4003;
    }

}
