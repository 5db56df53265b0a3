/*
 * Lists moment states as distinct single-bit codes that can be OR-ed into one int and tested with
 * checkState.
 */
package com.belvelio.sasa.post.business.bean;

public enum MomentState {
    OPEN(0x0001),//开放权限

    CLOSE(0x0002),//不开放权限

    FOLLOWER(0x0004),//可浏览权限显示（只显示我关注的）

    INCLUDE(0x0008),

    EXCLUDE(0x0010),

    DELETE(0x0100),

    EXPIRE_READY(0x0200),
    EXPIRE(0x0400),
    EDITED(0x0800),
    OFFLINE(0x1000),
    ;
    int code;

    MomentState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * True only when every bit of mustState is set in state: with state 0x0201, mustState 0x0200
     * gives true and 0x0400 gives false; mustState 0 always gives true.
     */
    public static boolean checkState(int state, int mustState) {
        return (state & mustState) == mustState;
    }
}
