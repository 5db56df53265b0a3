/*
 * Groups an Int icon, a nullable title and non-null content, all mutable.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class ProfileItemBean(var icon : Int, var title: String?, var content : String) : Serializable {
}
