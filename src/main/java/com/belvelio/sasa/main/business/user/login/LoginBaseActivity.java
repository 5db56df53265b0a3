/*
 * Base activity for login screens. It listens on the shared LiveBus for the USER_LOGIN_ERROR event
 * and answers each one with a login dialog. The event carries a String array, which LoginViewModel
 * fills with the user id and then the server message when a login fails with code 1045.
 */
package com.belvelio.sasa.main.business.user.login;

import com.belvelio.sasa.common.dialog.LoginDialogBuilder;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;

/**
 * Content: 监听登录错误事件并弹窗提示
 */

public class LoginBaseActivity<T extends AbsViewModel> extends AbsLifecycleActivity<T> {

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        LiveBus.getInstance().with(LiveBusKey.USER_LOGIN_ERROR, String[].class).observe(this, this::showLoginError);
    }

    private void showLoginError(String[] tips) {
        if (tips != null) {
            // Index 0 becomes the dialog's user id and index 1 its content, so the array must hold
            // at least two entries. Both callbacks dismiss the dialog and hide the loading
            // indicator, whether the dialog reports success or cancel.
            LoginDialogBuilder builder = new LoginDialogBuilder(context)
                    .setUserId(tips[0])
                    .setContent(tips[1])
                    .setCallback(new LoginDialogBuilder.LoginDialogCallback() {
                        @Override
                        public void onSuccess(LoginDialogBuilder builder, String userId) {
                            if (builder != null) {
                                builder.dismiss();
                            }
                            hideLoading();
                        }

                        @Override
                        public void onCancel(LoginDialogBuilder builder) {
                            if (builder != null) {
                                builder.dismiss();
                            }
                            hideLoading();
                        }
                    });

            builder.create().show();

        }
    }

}
