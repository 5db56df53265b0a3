/*
 * Data class holding one nullable help string, with generated equals, hashCode and copy.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class HelpTextBean(var item: String?):Serializable
