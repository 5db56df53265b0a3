package com.belvelio.sasa.common.util;

/**
 * String resources and text helpers; the implementation is StringUtils2.
 */
public class StringUtils extends StringUtils2 {
}
