package com.belvelio.sasa.remit.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observe LiveData and pass each value to observer.
 */
@MainThread
fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    // Wraps the lambda in an Observer so callers can pass a plain Kotlin function.
    observe(owner, Observer { observer(it) })
}

object LiveDataUtil {
    /**
     * Observe liveData while owner is alive and pass each value to observer.
     */
    @MainThread
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, observer: (T) -> Unit) {
        liveData.observe(owner, Observer { observer(it) })
    }
}
