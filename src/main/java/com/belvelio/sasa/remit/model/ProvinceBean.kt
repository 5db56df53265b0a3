/*
 * Stores a province name and id, both starting as empty strings, not null.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class ProvinceBean : Serializable {
     var provinceName: String = ""
     var provinceId: String = ""
}
