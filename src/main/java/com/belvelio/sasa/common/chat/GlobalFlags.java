/*
 * Holds one process-wide mutable flag, which is false until some code sets it.
 */
package com.belvelio.sasa.common.chat;

public class GlobalFlags {
    public static boolean enabled = false;
}
