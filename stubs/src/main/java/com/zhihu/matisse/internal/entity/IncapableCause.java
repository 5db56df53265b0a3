// Stand-in for Matisse's IncapableCause (Matisse is not served by Maven Central): why an item can't be picked.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    private final int form;
    private final String message;

    public IncapableCause(String message) {
        this(0, message);
    }

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
