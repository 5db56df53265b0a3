/*
 * Serializable pair of openId and accountToken, both empty by default.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

/*
 *  获取短期TOKEN接口对象
 */
class PayAccountModel : Serializable {
    var openId: String? = ""
    var accountToken: String? = ""
}
