package com.belvelio.sasa.common.util;

/**
 * Status bar helpers; the implementation is StatusBarUtil.
 */
public class StatusBarUtils extends StatusBarUtil {
}
