/*
 * Captures List<FollowListBean> so Gson can parse a returned visible-friends list.
 */
package com.belvelio.sasa.post.business.setting

import com.belvelio.sasa.post.business.bean.FollowListBean
import com.google.gson.reflect.TypeToken

open class FollowListTypeReceived : TypeToken<List<FollowListBean>>()
