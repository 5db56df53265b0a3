/*
 * Carries a Twilio exception for RoomEventListener; the held exception may be null, as in
 * disconnect events.
 */
package com.belvelio.sasa.video.review;

import com.twilio.video.TwilioException;

public class TwilioExceptionWrapper {
    private TwilioException exception;

    public TwilioExceptionWrapper(TwilioException exception){
        this.exception = exception;
    }

    public TwilioException getException(){return exception;}
}
