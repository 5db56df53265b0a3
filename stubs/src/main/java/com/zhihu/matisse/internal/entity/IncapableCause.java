// Stand-in for Matisse's IncapableCause (Matisse is not served by Maven Central).
package com.zhihu.matisse.internal.entity;

public class IncapableCause extends b {

    public IncapableCause(String message) {
        super(0, message);
    }
}
