/*
 * Abstract cache-then-network loader that exposes a single MediatorLiveData of Resource values.
 * The constructor calls loadFromDb and emits its first value, and shouldFetch then decides whether
 * to keep following the database or to request the network through createCall. A successful reply
 * is saved by saveCallResult on a background executor, after which a fresh loadFromDb source is
 * followed with the flag true. A failed reply reattaches the database source and emits error
 * resources that carry the server message. Because the abstract methods are called from the
 * constructor, subclasses must not rely on their own fields being initialized inside them.
 */
package com.belvelio.sasa.common.mvvm.base;

import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.yalantis.ucrop.task.BitmapTaskExecutor;

public abstract class NetworkBoundResource<ResultType> {

    /**
     * Single output for observers; getResult and asLiveData both return it.
     */
    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource() {
        //从数据库中查询的
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType data) {
                result.postValue(Resource.<ResultType>of(data, false));
                // The first database value is emitted and the source is then detached, so the
                // decision below runs only once.
                result.removeSource(dbSource);
                // When no fetch is needed, the same source is added again so that later database
                // changes keep flowing with the flag false.
                if (shouldFetch(data)){
                    fetchFromNetwork(dbSource);
                }else {
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType data) {
                            result.postValue(Resource.<ResultType>of(data, false));
                        }
                    });
                }
            }
        });
    }



    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        //之后从网络获取
        final LiveData<BaseResp> networkSource = createCall();
        result.addSource(networkSource, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable final BaseResp resp) {
                // The network source is detached on its first value, so one call yields one reply.
                result.removeSource(networkSource);
                if (resp.isOk()) {
                    // The success path hands off to a background save, and the database is read
                    // again only after the save completes.
                    saveCallResultAsync(resp);
                } else {
                    //获取失败，还原到数据库的状态
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            // Uses setValue, so this runs on the main thread; every later database
                            // change emits the same error message again.
                            result.setValue(Resource.error(newData, resp.getMsg()));
                        }
                    });
                }
            }
        });
    }

    @MainThread
    private void saveCallResultAsync(final BaseResp resp) {
        // saveCallResult runs on the executor obtained from BitmapTaskExecutor, and onPostExecute
        // runs back on the main thread, where addSource can be called.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                saveCallResult(resp);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A new database LiveData is requested so the saved rows are picked up; values
                // from it carry the flag true.
                LiveData<ResultType> dbSource = loadFromDb();
                result.addSource(dbSource, new Observer<ResultType>() {
                    @Override
                    public void onChanged(@Nullable ResultType data) {
                        result.postValue(Resource.<ResultType>of(data, true));
                    }
                });
            }
        }.executeOnExecutor(BitmapTaskExecutor.getInstance().getExecutor());
    }


    public final MediatorLiveData<Resource<ResultType>> getResult() {
        return result;
    }

    public final MediatorLiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    @MainThread
    @NonNull
    protected abstract LiveData<ResultType> loadFromDb();

    @WorkerThread
    protected abstract void saveCallResult(@NonNull BaseResp resp);

    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    @MainThread
    @NonNull
    protected abstract LiveData<BaseResp> createCall();
}
