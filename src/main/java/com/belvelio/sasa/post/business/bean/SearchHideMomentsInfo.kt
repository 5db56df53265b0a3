/*
 * Search result row for hidden-moments selection; only isSelect is mutable and tracks whether the
 * user is chosen, and the class is Serializable.
 */
package com.belvelio.sasa.post.business.bean

import java.io.Serializable

data class SearchHideMomentsInfo(
    val followId: Int,
    val followName: String,
    val followPic: String,
    val userType: Int,
    val head: String,
    val nick: String,
    val fendanoId: Int,
    val t: Int,
    val userId: String,
    val usertype: Int,
    val id: String,
    var isSelect: Boolean
) : Serializable
