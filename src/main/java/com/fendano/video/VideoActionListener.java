/*
 * Callback interface that receives one action type string.
 */
package com.fendano.video;

public interface VideoActionListener {
    void onAction(String actionType);
}
