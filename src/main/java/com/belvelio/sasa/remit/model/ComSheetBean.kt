package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * One choice of a bottom-sheet picker: key is what goes to the server, value what is shown.
 * lastDigits is set only for saved cards.
 */
class ComSheetBean : Serializable {
    var key: String? = null
    var value: String? = null
    var lastDigits: String? = null
}
