/*
 * Pairs an isRequestTag flag with a title in an immutable, serializable data class.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class SkipFormBean(val isRequestTag: Boolean ,val title: String) :Serializable
