/*
 * Serializable payment account or card that can be picked in a BottomListDialog. The dialog reads
 * cardIconId, the card number as passed through StringUtils2.showStrLastChar, and cardIconUrl.
 */
package com.belvelio.sasa.pay.bean

import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.util.StringUtils2
import java.io.Serializable

/*
 *  描述：支付賬戶對象
 */
class PayLinkMasterModel : BottomListDialog.Choosable, Serializable {
    override fun getChooseResIcon(): Int = cardIconId
    /**
     * cardNumber and cardIconUrl must be non-null when the dialog reads them, since !! throws on
     * null.
     */
    override fun getChooseName(): String = StringUtils2.showStrLastChar(cardNumber!!)
    override fun getChooseIcon(): String = cardIconUrl!!


    /**
     * Nullable, unlike the other numeric fields, which default to 0.
     */
    var payerModeId: Int? = null // 支付方式
    var isCard = 0 //是否是卡 1是，0否
    var isDefault = 0 //1是,0否
    var needEx = 0 //是否需要专线
    var cardId: String? = ""
    var country: String? = ""
    var countryMobileCode: String? = ""  //国家代码
    var defaultCurrency: String? = ""
    var linkTypeName: String? = "" //收款方式名称

    //是否使用默认卡:ADD-表示新增卡, YES-表示使用默认卡,NO-表示不是使用默认卡(备注:用户当时可以选择的卡列表里边选择了默认卡,否则标记为:false)
    var paymentMethond: String? = ""
    var colorMinImg: String? = ""
    var cardIconId = 0          // 資源圖片ID
    var cardOwner: String? = ""
    var cardNumber: String? = ""
    var billingAdress: String? = "" //账户地址
    var city: String? = ""  // 城市
    var zip: String? = ""   // 邮编
    var expireDateMonth: String? = ""
    var expireDateYear: String? = ""
    var mobileNumber: String? = "" //手机号码
    var cardIconUrl: String? = "" //卡icon地址
    var cpgToken: String? = "" //绑定银行卡标志，可能为空

}
