// Stand-in for Matisse's IncapableCause under its obfuscated name internal.entity.b: why an item can't be picked.
package com.zhihu.matisse.internal.entity;

public class b {
    private final int form;
    private final String message;

    public b(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
