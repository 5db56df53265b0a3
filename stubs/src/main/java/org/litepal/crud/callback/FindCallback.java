// Stand-in for LitePal (org.litepal, not served by Maven Central): result callback of an async single-row find.
package org.litepal.crud.callback;

public interface FindCallback<T> {

    void onFinish(T t);
}
