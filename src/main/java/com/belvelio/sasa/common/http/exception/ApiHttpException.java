/*
 * Checked exception that holds only a message and an optional cause, with no fields or behaviour
 * of its own.
 */
package com.belvelio.sasa.common.http.exception;

public class ApiHttpException extends Exception {

    public ApiHttpException(String message) {
        super(message);
    }

    public ApiHttpException(String message, Throwable cause) {
        super(message, cause);
    }

}
