/*
 * Checked exception with message-only and message-plus-cause constructors and no state of its own.
 */
package com.belvelio.sasa.common.http.exception;

public class ApiTooSlowException extends Exception {


    public ApiTooSlowException(String message) {
        super(message);
    }

    public ApiTooSlowException(String message, Throwable cause) {
        super(message, cause);
    }

}
