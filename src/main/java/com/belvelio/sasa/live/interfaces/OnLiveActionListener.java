/*
 * Callbacks for primary, secondary, indexed and dismiss actions.
 */
package com.belvelio.sasa.live.interfaces;

public interface OnLiveActionListener {
    void onPrimaryAction();

    void onIndexAction(int index);

    void onSecondaryAction();

    void onDismissAction();
}
