/*
 * Supplies a transformer that subscribes a Flowable on the IO scheduler and delivers its items,
 * errors and completion on the Android main thread; PayHttpClient applies it to every network call
 * it sends.
 */
package com.belvelio.sasa.common.http.rx;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class RxSchedulers {

    public static <T> FlowableTransformer<T, T> ioToMainTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
