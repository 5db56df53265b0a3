// Stand-in for LitePal (org.litepal, not served by Maven Central): result callback of an async operation.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {

    void onFinish(int rowsAffected);
}
