/*
 * Single-method callback that hands one typed value to its receiver.
 */
package com.belvelio.sasa.common.floatwindow;

interface Callback<T> {
    void onCall(T data);
}
