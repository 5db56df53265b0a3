package com.belvelio.sasa.remit.model

/**
 * One tile of the remit home menu: its title text and icon drawable.
 */
class MainBean {
    var title: String? = null
    var icon: Int? = null
}
