/*
 * Keeps cached values in one process-wide map, appending the current user's id to each key so
 * entries from different users stay apart. clearAll also clears the stored token and finishes
 * every activity tracked by ActivityStack.
 */
package com.belvelio.sasa.remit.model

import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.remit.util.ActivityStack

object RemitCache {

    private val cache = hashMapOf<String, Any>()
    var listCache = LinkedHashMap<String, List<Any?>>()

    /**
     * Put-if-absent: if a value is already stored for this key and user, the new value is ignored
     * and the stored one is returned.
     */
    val cacheValueOrPut = { key: String, value: Any ->
        if (!cache.containsKey(key + UserCookies.getUserInfo().userId)) {
            cache[key + UserCookies.getUserInfo().userId] = value
        }
        cache[key + UserCookies.getUserInfo().userId]
    }

    val cacheRemover: (String) -> Unit = { key: String ->
        if (cache.containsKey(key + UserCookies.getUserInfo().userId)) {
            cache.remove(key + UserCookies.getUserInfo().userId)
        }
    }

    fun putList(name: Int, list: ArrayList<TransactionFormTextBean>) {
        listCache[StringUtil.getString(name)] = list
    }

    fun clearAll() {
        cache.clear()
        RemitPrefs.getInstance().clearToken()
        ActivityStack.finishAll()
    }
}
