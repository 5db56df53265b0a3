/*
 * Callback that passes an item together with an integer action code.
 */
package com.belvelio.sasa.live.interfaces;

public interface OnItemActionListener<T> {
    void onItemAction(T item, int actionType);
}
