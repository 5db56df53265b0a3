/*
 * One page of search results, with a next-page flag and a total count.
 */
package com.belvelio.sasa.post.business.bean

import java.io.Serializable

data class SearchHideMomentsInfoBean(
    val hasNextPage: Boolean,
    val list: List<SearchHideMomentsInfo>,
    val total: Int
) : Serializable
