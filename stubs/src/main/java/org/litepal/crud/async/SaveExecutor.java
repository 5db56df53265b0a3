// Stand-in for LitePal (org.litepal, not served by Maven Central): async handle whose listen() receives the result.
package org.litepal.crud.async;


import java.util.concurrent.Callable;

import org.litepal.crud.callback.SaveCallback;

public class SaveExecutor extends AsyncExecutor<Boolean, SaveCallback> {

    public SaveExecutor(Callable<Boolean> task) {
        super(task, false);
    }

    public void listen(SaveCallback callback) {
        setListener(callback);
    }

    @Override
    protected void onFinish(SaveCallback listener, Boolean result) {
        listener.onFinish(result);
    }
}
