/*
 * One page of hidden-moments users, with a next-page flag and a total count.
 */
package com.belvelio.sasa.post.business.bean

import java.io.Serializable

data class PostHideMomentsUserInfoBean(
    val hasNextPage: Boolean,
    val list: List<HideMomentsUserInfo>,
    val total: Int
) : Serializable
