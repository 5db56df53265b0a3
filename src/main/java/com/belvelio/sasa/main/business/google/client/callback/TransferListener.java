/*
 * Reports a transfer's end: completion, or failure with a message.
 */
package com.belvelio.sasa.main.business.google.client.callback;

public interface TransferListener {
  void onComplete();
  void onFailure(String errorMessage);
}
