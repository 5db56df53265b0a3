/*
 * Declares an empty subclass of MyBaseMvvm that adds no members.
 */
package com.belvelio.sasa.main.business.user.login;

import com.belvelio.sasa.main.base.MyBaseMvvm;

public class LoginActivityBase extends MyBaseMvvm {
}
