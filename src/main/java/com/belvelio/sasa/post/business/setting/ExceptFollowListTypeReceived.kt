/*
 * Captures List<FollowListBean> so Gson can parse a JSON follow-list array.
 */
package com.belvelio.sasa.post.business.setting

import com.belvelio.sasa.post.business.bean.FollowListBean
import com.google.gson.reflect.TypeToken

open class ExceptFollowListTypeReceived : TypeToken<List<FollowListBean>>()
