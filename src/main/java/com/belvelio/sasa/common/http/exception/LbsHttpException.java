/*
 * Checked exception with no state of its own; the cause-only constructor takes its message from
 * cause.toString() when the cause is non-null.
 */
package com.belvelio.sasa.common.http.exception;

public class LbsHttpException extends Exception {


    public LbsHttpException(String message) {
        super(message);
    }

    public LbsHttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public LbsHttpException(Throwable cause) {
        super(cause);
    }
}
