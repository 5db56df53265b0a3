// Stand-in for LitePal (org.litepal, not served by Maven Central): result callback of an async operation.
package org.litepal.crud.callback;

public interface CountCallback {

    void onFinish(int count);
}
