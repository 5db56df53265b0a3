package com.belvelio.sasa.main.business.user.login;

import com.belvelio.sasa.common.mvvm.base.BaseView;

/**
 * Model of LoginViewModel: sends the login requests through BaseView.
 */
public class LoginRepository extends BaseView {
}
