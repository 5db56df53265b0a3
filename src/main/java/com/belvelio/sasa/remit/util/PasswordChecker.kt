package com.belvelio.sasa.remit.util

/**
 * The remit password rule: at least 8 characters with an upper case letter, a lower case letter
 * and a digit.
 */
object PasswordChecker {
    fun isValidPassword(password: String): Boolean {
        return password.length >= 8 &&
                password.any { it.isUpperCase() } &&
                password.any { it.isLowerCase() } &&
                password.any { it.isDigit() }
    }
}
