// Stand-in for LitePal (org.litepal, not served by Maven Central): result callback of an async multi-row find.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {

    void onFinish(List<T> list);
}
