/*
 * Plain checked exception with message, message-plus-cause and cause-only constructors; the last
 * one derives its message from the cause.
 */
package com.belvelio.sasa.common.http.exception;

public class MyException extends Exception {

    public MyException(String message) {
        super(message);
    }

    public MyException(String message, Throwable cause) {
        super(message, cause);
    }

    public MyException(Throwable cause) {
        super(cause);
    }
}
