package com.belvelio.sasa.common.http.rx;

import io.reactivex.FlowableTransformer;

/**
 * Transformers for Retrofit chains.
 */
public class RxTransformers {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> FlowableTransformer<T, T> ioToMain() {
        return RxSchedulers.ioToMainTransformer();
    }
}
