/*
 * Unlocks the app by checking the account login password with the server. setupView reads the
 * forget type; type 1 first sets LockManager's lock type and forgot-password flag. Confirm sends
 * the encrypted password to /user/checkPassword, and on an OK reply onPasswordVerified marks the
 * app unlocked and closes the host activity. On small-height screens, initViews scales the layout
 * placeholders down.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.main.ManageBillerViewModel;

public class AppLockForgetFragment extends AbsLifecycleFragment<ManageBillerViewModel> {

    View bgImageLayout;
    View cardViewPlaceLayout;
    View userLogoPlaceLayout;
    ImageView logoImage;

    CircleImageView userLogoView;
    TextView userNameText;
    LinearLayout userLogoLayout;
    EditText passwordEt;
    TextView confirmText;

    /**
     * 1 means the user chose forgot password, and 5 means too many failed attempts; only 1 changes
     * LockManager flags.
     */
    private int forgetType;//1:忘记密码，5:失败次数过多

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_forget;
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);
        forgetType = savedInstanceState.getInt("app_lock_forget_type",1);
        // For type 1, the forgot-password flag stays true until the server accepts the password,
        // and onCheckPasswordResult clears it.
        if (forgetType == 1) {
            LockManager.getInstance().setLockType(3);
            LockManager.getInstance().setForgotPassword(true);
        }

        initViews();
        initListeners();
        ImageUtils.loadAvatar(userLogoView, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
        userNameText.setText(UserCookies.getUserInfo().getNickname());
    }

    private void initViews() {
        bgImageLayout = findView(R.id.bgImageLL);
        cardViewPlaceLayout = findView(R.id.cardViewPlaceLL);
        userLogoPlaceLayout = findView(R.id.userLogoPlaceLL);
        logoImage = (ImageView) findView(R.id.logoIv);

        userLogoView = (CircleImageView) findView(R.id.userLogoIv);
        userNameText = (TextView) findView(R.id.userNameTv);
        userLogoLayout = (LinearLayout) findView(R.id.userLogoLL);
        passwordEt = (EditText) findView(R.id.passwordEt);
        confirmText = (TextView) findView(R.id.confirmTv);

        // Target heights for the scaling below; a short-height screen lowers all three.
        int cardLayoutHeight = 84;//卡片高度
        int bgImageShowHeight = 150;
        int userLogoTopHeight = 36;//用户头像上边距大小
        if (ScreenUtil.isShortHeightScreen()) {
            cardLayoutHeight = 54;
            bgImageShowHeight = 120;
            userLogoTopHeight = 6;
        }
        // The short-height values take effect only when the screen is also small-height; otherwise
        // the logo is shown and no height changes.
        if (ScreenUtil.isSmallHeightScreen()) {
            logoImage.setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams layoutParams = cardViewPlaceLayout.getLayoutParams();
            // Multiplying before dividing keeps integer precision, scaling by 84/184 or 54/184.
            // For example, a 368 px placeholder on a short small screen becomes 368*54/184 = 108
            // px.
            layoutParams.height = layoutParams.height * cardLayoutHeight / 184;
            cardViewPlaceLayout.setLayoutParams(layoutParams);

            layoutParams = userLogoPlaceLayout.getLayoutParams();
            // Scales the avatar top gap by 36/136 or 6/136.
            layoutParams.height = layoutParams.height * userLogoTopHeight / 136;
            userLogoPlaceLayout.setLayoutParams(layoutParams);

            layoutParams = bgImageLayout.getLayoutParams();
            // Scales the background image area by 150/250 or 120/250.
            layoutParams.height = layoutParams.height * bgImageShowHeight / 250;
            bgImageLayout.setLayoutParams(layoutParams);
        } else {
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only while the trimmed password is non-empty; an all-spaces
                // entry keeps it disabled.
                confirmText.setEnabled(passwordEt.getText().toString().trim().length() > 0);
            }
        });
        confirmText.setOnClickListener((v) -> onConfirmClick(v));

    }

    private void onConfirmClick(View v) {
        String password = passwordEt.getText().toString().trim();
        // The click handler repeats the empty check that the watcher already applies to the
        // button.
        if (StringUtils2.isEmpty(password)) {
            ToastUtil.showCustomToastRes(R.string.login_check_input_login_password);
            return;
        }
        DialogHelper.showLoading(context, "Request...");
        // The request is sent with auth set, and the password is passed through CryptoUtil.encrypt
        // before it goes into the userPwd parameter.
        HttpRequest request = HttpRequest.create("/user/checkPassword")
                .setAuth(true)
                .addParam("userPwd", (Object) CryptoUtil.encrypt(password));
        HttpClient.getInstance().request(request, (resp) -> onCheckPasswordResult(resp));
    }

    private void onCheckPasswordResult(BaseResp result) {
        // The loading dialog is hidden before either branch, so it closes on a rejected password
        // too.
        DialogHelper.hideLoading();
        if (result.isOk()) {
            if (forgetType == 1) {
                LockManager.getInstance().setForgotPassword(false);
            }
            onPasswordVerified();
        } else {
            // On failure, the server's message is shown and the screen stays open for another try.
            ToastUtil.showCustomToastText(result.getMsg());
        }
    }

    private void onPasswordVerified() {
        // Marks the app unlocked in every case; only type 1 also records that the password was
        // verified, and then the host activity closes.
        LockManager.getInstance().setUnlocked(true);
        if (forgetType == 1) {
            LockManager.getInstance().setPasswordVerified(true);
        }
        hostActivity.finish();
    }

}
