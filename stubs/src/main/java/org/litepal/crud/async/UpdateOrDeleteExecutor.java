// Stand-in for LitePal (org.litepal, not served by Maven Central): async handle whose listen() receives the result.
package org.litepal.crud.async;


import java.util.concurrent.Callable;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class UpdateOrDeleteExecutor extends AsyncExecutor<Integer, UpdateOrDeleteCallback> {

    public UpdateOrDeleteExecutor(Callable<Integer> task) {
        super(task, 0);
    }

    public void listen(UpdateOrDeleteCallback callback) {
        setListener(callback);
    }

    @Override
    protected void onFinish(UpdateOrDeleteCallback listener, Integer result) {
        listener.onFinish(result);
    }
}
