package com.belvelio.sasa.main.business.user.login;

/**
 * desc: 登录页
 */
public class LoginActivity extends V2LoginActivity<LoginViewModel> {

}
