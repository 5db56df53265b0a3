package com.belvelio.sasa.common.base;

/**
 * Sign-in callback of the visitor login screen; the same events as {@link PlatformCallback}.
 */
public interface ThirdLoginCallback extends PlatformCallback {
}
