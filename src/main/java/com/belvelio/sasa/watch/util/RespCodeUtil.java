package com.belvelio.sasa.watch.util;

/**
 * Tells server answers from transport failures by the response code.
 */
public class RespCodeUtil {

    /**
     * True when the server answered with a business code whose message is worth showing; false
     * for network or parse failures (negative codes) and HTTP 5xx, where a retry holder is shown.
     */
    public static boolean shouldShowMsg(int code) {
        if (code < 0) {
            return false;
        }
        return code < 500 || code > 599;
    }
}
