// Stand-in for LitePal (org.litepal, not served by Maven Central): async handle whose listen() receives the result.
package org.litepal.crud.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.litepal.crud.callback.FindMultiCallback;

public class FindMultiExecutor<T> extends AsyncExecutor<List<T>, FindMultiCallback<T>> {

    public FindMultiExecutor(Callable<List<T>> task) {
        super(task, new ArrayList<>());
    }

    public void listen(FindMultiCallback<T> callback) {
        setListener(callback);
    }

    @Override
    protected void onFinish(FindMultiCallback<T> listener, List<T> result) {
        listener.onFinish(result);
    }
}
