package com.belvelio.sasa.pay.bean

import java.io.Serializable

/*
 *  描述：支付國家（/country/listCountry 的列表項）
 */
class PayCountryModel : Serializable {
    var country: String? = ""              // 國家代碼
    var countryName: String? = ""
    var countryLogo: String? = ""
    var countryMobileAreaCode: String? = "" // 手機區號

    /**
     * Not sent by the server: the picker stamps the caller's tag here before posting the choice.
     */
    var tag: String? = ""
}
