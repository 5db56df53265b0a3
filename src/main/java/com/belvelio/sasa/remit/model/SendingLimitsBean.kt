/*
 * Holds eight nullable sending limits, cumulative and total, for each of four periods. They are
 * stored as strings and need parsing before comparison.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class SendingLimitsBean : Serializable {
    var cumulativePerDay :String? = null
    var cumulativePerMonth :String? = null
    var cumulativePer3Months :String? = null
    var cumulativePerYear :String? = null
    var totalPerDay :String? = null
    var totalPerMonth :String? = null
    var totalPer3Months :String? = null
    var totalPerYear :String? = null
}
