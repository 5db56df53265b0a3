/*
 * Callback with a single no-argument hook, run once an action completes.
 */
package com.belvelio.sasa.chat.business.chat;

public interface ActionCallback {

    void onComplete();
}
