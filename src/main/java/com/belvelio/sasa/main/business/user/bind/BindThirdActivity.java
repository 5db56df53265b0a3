/*
 * Shows a linked Google or Facebook account and lets the user unlink it. The PlatformBean comes in
 * as the serializable intent extra "bean", and its type picks the name and icon used in the title
 * and text. Unlinking goes through a confirmation dialog to MyProfileViewModel.unbindOauthAccount.
 * A result of 1 on the size LiveData closes the screen.
 */
package com.belvelio.sasa.main.business.user.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.chat.ThirdPartyNames;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.profile.MyProfileViewModel;

/**
 * 第三方绑定栏
 */
public class BindThirdActivity extends AbsLifecycleActivity<MyProfileViewModel> {

    ImageView thirdIcon;
    TextView contentText, confirmButton;
    PlatformBean platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind_third);
        // initViews and the unlink handler both dereference platform, so the caller has to supply
        // this extra.
        platform = (PlatformBean) getIntent().getSerializableExtra("bean");
        initViews();
    }

    public void initViews() {
        setTitleText("");
        thirdIcon = findViewById(R.id.thirdIv);
        contentText = findViewById(R.id.contentTv);

        String name = "";
        int icon = 0;
        // Type 1 maps to Google and type 2 to Facebook; any other type keeps an empty name in the
        // title and text and icon 0 for the image.
        if (platform.getType() == 1) {
            name = StringUtils2.getString(R.string.common_txt_third_name_google);
            icon = R.drawable.user_icon_bind_third_google;
        } else if (platform.getType() == 2) {
            name = StringUtils2.getString(R.string.common_txt_third_name_facebook);
            icon = R.drawable.user_icon_bind_third_facebook;
        }
        setTitleText(StringUtils2.formatString(R.string.me_account_link_reset_title, new Object[]{name}));
        thirdIcon.setImageResource(icon);
        contentText.setText(StringUtils2.formatString(R.string.me_account_link_success_content, new Object[]{name}));

        confirmButton = findViewById(R.id.confirmTv);
        confirmButton.setOnClickListener(this::unbindThirdAccount);
    }

    private void unbindThirdAccount(View v) {
        // The dialog text takes its name from ThirdPartyNames rather than from the strings chosen
        // in initViews.
        String thirdName = ThirdPartyNames.getThirdPartyName(platform.getType());
        DialogHelper.showDialog(
                context, 0,
                StringUtils2.formatString(R.string.me_account_unlink_title, new Object[]{thirdName}),
                StringUtils2.formatString(R.string.me_account_unlink_content, new Object[]{thirdName}),
                StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // The request is sent only on confirm; cancel does nothing and the screen
                        // stays open.
                        viewModel.unbindOauthAccount(platform);
                    }
                    @Override
                    public void onCancel() {}
                });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, result -> {
            onUnbindResult(result);
        });
    }

    private void onUnbindResult(Integer result) {
        // Only result 1 closes the screen; other values leave it showing the linked account.
        if (result == 1) {
            finish();
        }
    }
}
