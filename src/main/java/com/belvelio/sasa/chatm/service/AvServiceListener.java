package com.belvelio.sasa.chatm.service;

import android.os.Message;

/**
 * Receives messages relayed from the AV service process.
 */
public interface AvServiceListener {
    void handleMessage(Message msg);
}
