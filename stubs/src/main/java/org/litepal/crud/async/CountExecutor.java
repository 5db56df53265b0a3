// Stand-in for LitePal (org.litepal, not served by Maven Central): async handle whose listen() receives the result.
package org.litepal.crud.async;


import java.util.concurrent.Callable;

import org.litepal.crud.callback.CountCallback;

public class CountExecutor extends AsyncExecutor<Integer, CountCallback> {

    public CountExecutor(Callable<Integer> task) {
        super(task, 0);
    }

    public void listen(CountCallback callback) {
        setListener(callback);
    }

    @Override
    protected void onFinish(CountCallback listener, Integer result) {
        listener.onFinish(result);
    }
}
