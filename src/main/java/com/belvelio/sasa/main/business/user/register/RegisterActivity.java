/*
 * Binds the V2RegisterActivity registration screen to RegisterViewModel, with no behavior of its
 * own.
 */
package com.belvelio.sasa.main.business.user.register;

public class RegisterActivity extends V2RegisterActivity<RegisterViewModel> {

}
