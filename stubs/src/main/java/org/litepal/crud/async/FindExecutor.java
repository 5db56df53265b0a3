// Stand-in for LitePal (org.litepal, not served by Maven Central): async handle whose listen() receives the result.
package org.litepal.crud.async;


import java.util.concurrent.Callable;

import org.litepal.crud.callback.FindCallback;

public class FindExecutor<T> extends AsyncExecutor<T, FindCallback<T>> {

    public FindExecutor(Callable<T> task) {
        super(task, null);
    }

    public void listen(FindCallback<T> callback) {
        setListener(callback);
    }

    @Override
    protected void onFinish(FindCallback<T> listener, T result) {
        listener.onFinish(result);
    }
}
