package com.belvelio.sasa.post;

/**
 * Which failure codes of the moment service carry a message meant for the user.
 */
public class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * True for failures the server reports with its own text (a positive code other than 200).
     * Local failures (-1, -2 for network and parse errors, 0 for a reply without a code) are left
     * to the caller's own feedback.
     */
    public static boolean shouldShowMessage(int code) {
        return code > 0 && code != 200;
    }
}
