// Stand-in for Aria's DelegateWrapper (not served): the handle on Aria's database; destroy() closes it.
package com.arialyy.aria.orm;

import android.content.Context;

import com.arialyy.aria.core.download.TaskStore;

public class DelegateWrapper {
    private static final DelegateWrapper INSTANCE = new DelegateWrapper();

    public static DelegateWrapper init(Context context) {
        return INSTANCE;
    }

    public void destroy() {
        TaskStore.release();
    }
}
