/*
 * Acts only on the SMS-received broadcast. It joins the bodies of all message parts into one text,
 * finds the first 4-to-8-digit run with no digit on either side, and posts it in a Bundle through
 * EventDispatcher; if nothing matches, nothing is posted.
 */
package com.belvelio.sasa.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.belvelio.sasa.common.mvvm.event.EventDispatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a verification code (4 to 8 digits) from an incoming SMS and posts it under
 * {@link #EVENT_SMS_CODE} with the key "code".
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public static final String EVENT_SMS_CODE = "sms_verification_code";
    /**
     * In "Code 12345, ref 987654321" only 12345 matches, because every candidate inside the
     * nine-digit run touches another digit.
     */
    private static final Pattern CODE = Pattern.compile("(?<![0-9])([0-9]{4,8})(?![0-9])");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // Joining the parts first keeps a code that is split across two parts whole; null parts
        // and null bodies are skipped.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            Bundle data = new Bundle();
            data.putString("code", matcher.group(1));
            EventDispatcher.post(EVENT_SMS_CODE, data);
        }
    }
}
