package com.belvelio.sasa.post.business.bean

import java.io.Serializable

/**
 * 选择用户可以查看我的动态--不允许用户查看我的动态
 */
data class HideMomentsUserInfo(
    val head: String,
    val nick: String,
    val fendanoId: Int,
    val t: Int,
    val userId: String,
    val usertype: Int,
    val id: String,
    var isSelect: Boolean
) : Serializable
