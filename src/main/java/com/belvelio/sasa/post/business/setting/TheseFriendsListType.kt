/*
 * Captures List<FollowListBean> so Gson can read a stored visible-friends list.
 */
package com.belvelio.sasa.post.business.setting

import com.belvelio.sasa.post.business.bean.FollowListBean
import com.google.gson.reflect.TypeToken

open class TheseFriendsListType : TypeToken<List<FollowListBean>>()
