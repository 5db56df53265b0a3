/*
 * Pairs a token and refresh string in a mutable, serializable data class.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class LoginResult(var token: String, var refresh: String) : Serializable {
}
