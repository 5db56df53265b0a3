package com.belvelio.sasa.common.state;

/**
 * Pay account status shared by the pay home screens: -1 none, 1 linked, 2 pending.
 */
public class PayState {

    public static int payStatus = -1;
}
