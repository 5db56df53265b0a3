// Stand-in for tqzhang's StateView BaseStateControl (not served): one page state; subclasses give its layout.
package com.tqzhang.stateview.stateview;

public abstract class BaseStateControl {

    /** The layout resource of this state. */
    protected abstract int onCreateView();

    /** Whether the page content stays visible under this state. */
    public boolean isVisible() {
        return false;
    }
}
