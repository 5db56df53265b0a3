/*
 * Contract for objects that process an Android Message through handleMessage2.
 */
package com.belvelio.sasa.chatm.service;

import android.os.Message;

public interface MessageHandler {
    void handleMessage2(Message msg);
}
