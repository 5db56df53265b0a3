/*
 * Keeps one random id, plus a value stored under ENCRYPTED_RANDOM_ID, in preferences whose keys
 * are prefixed per API key. Construction reads both stored values first. If no random id is
 * stored, it asks c() for one. It then passes the key prefix to derive the pingback id. A fetched
 * id is written under a lock shared by all instances, and only if no id was set in the meantime.
 */
package com.giphy.sdk.analytics.a

import android.util.Log
import com.giphy.sdk.analytics.network.response.RandomIdResponse
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Callable
import java.util.concurrent.locks.ReentrantLock

/**
 * Fetches and caches the random id and derives the pingback id.
 */

class a @Throws(NoSuchAlgorithmException::class) constructor(
    apikey: String,
    isMainInstance: Boolean = false,
    enableVerificationMode: Boolean = false
) {

    // random id
    private var c: String? = null

    // encrypted random id
    private var d: String? = null

    // api key
    private val e: String = apikey

    // whether this is the main instance (no key prefix in preferences)
    private val f: Boolean = isMainInstance

    // verification mode: logs the random id
    private val g: Boolean = enableVerificationMode

    // pingback id
    private var b = ""

    init {
        // Stored values are loaded before g() runs, so an id that is already stored skips the
        // fetch.
        a(a("RANDOM_ID", null))
        b(a("ENCRYPTED_RANDOM_ID", null))

        g()
        e()

        if (g) {
            Log.v("PINGBACK", com.giphy.sdk.analytics.c.a.a(c))
        }
    }

    fun d(): String = e

    fun a(): String = b

    fun b(): String? = c

    fun a(c1: String?) {
        c = c1
        b("RANDOM_ID", c1)
    }

    private fun b(d: String?) {
        this.d = d
        b("ENCRYPTED_RANDOM_ID", d)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun e() {
        b = com.giphy.sdk.analytics.b.a(f()).a()
    }

    /**
     * With apikey "k1" on an instance that is not the main one, f() makes the key "k1_RANDOM_ID";
     * the main instance reads the bare "RANDOM_ID".
     */
    private fun a(key: String, defaultValue: String?): String? =
        com.giphy.sdk.analytics.a_2.d.b().getString(f() + key, defaultValue)

    private fun b(key: String, value: String?) {
        com.giphy.sdk.analytics.a_2.d.b().edit()?.putString(f() + key, value)?.apply()
    }

    // preference key prefix
    private fun f(): String = if (f) "" else "${this.e}_"

    // fetches a random id when none is stored yet
    private fun g() {
        if (c.isNullOrEmpty()) {
            c().a(null)
        }
    }

    fun c(): com.giphy.sdk.core.a.a<String?> {
        return com.giphy.sdk.core.a.a(object : Callable<String?> {
            override fun call(): String? = a()
            fun a(): String? {
                var randomId: String? = null
                try {
                    val response = com.giphy.sdk.analytics.network.a.c(this@a.d()).a().a() as RandomIdResponse
                    // A response with no data leaves randomId null, so nothing is stored and the
                    // callable returns null.
                    randomId = response.data?.randomId
                    randomId?.let {
                        c(it)
                    }
                } catch (e: Exception) {
                    // errors are ignored
                }
                return randomId
            }
        }, com.giphy.sdk.core.a.a.a_4.d(), com.giphy.sdk.core.a.a.a_4.e())
    }

    private fun c(randomId: String) {
        h.lock()
        try {
            // The check is repeated under the lock, so a late fetch cannot overwrite an id that
            // another thread has already stored.
            if (c.isNullOrEmpty()) {
                a(randomId)
                if (g) {
                    Log.v("PINGBACK", com.giphy.sdk.analytics.c.a.a(c))
                }
            }
        } finally {
            h.unlock()
        }
    }

    companion object {
        /**
         * The lock is held in the companion object, so stores from instances with different API
         * keys are serialized as well.
         */
        private val h = ReentrantLock()
    }
}
