/*
 * Holds one process-wide list of observers and hands each pushed object to all of them, in the
 * order they were added.
 */
package com.belvelio.sasa.remit.view.sendinglimits

object SendingLimitsNotifier {
    //观察者
    private val observers = arrayListOf<SendingLimitsObserver>()

    fun addObserver(observer: SendingLimitsObserver) {
        observers.add(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    fun notifyObservers(data: Any) {
        observers.forEach {
            it.onDataChanged(data)
        }
    }
}
