/*
 * Country record whose four String fields start empty rather than null.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class CountryBean : Serializable {
    var countryId = ""
    var countryCode = ""
    var countryName = ""
    var areaCode = ""
}
