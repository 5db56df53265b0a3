/*
 * Plain holder pairing a public int count with a long time value.
 */
package com.belvelio.sasa.chatm.bean;

public class TimeCount {
    public int count;
    public long time;
}
