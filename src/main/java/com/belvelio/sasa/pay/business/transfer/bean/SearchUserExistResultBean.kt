/*
 * Serializable holder for one user lookup result; isExist stays false until set.
 */
package com.belvelio.sasa.pay.business.transfer.bean

import java.io.Serializable

class SearchUserExistResultBean: Serializable{
    //搜索的手机号/邮箱
    var searchMobileContent:String? = null
    //是否存在
    var isExist:Boolean = false
}
