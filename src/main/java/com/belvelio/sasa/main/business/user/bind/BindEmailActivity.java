/*
 * Shows and drives the email binding screen for the signed-in user. onCreate reads the email
 * address and its state from UserCookies. updateViewByState then picks the icon, the texts, the
 * visible widgets and the confirm button's action for state 1, 2 or 3. States 1 and 2 send the
 * typed address to RegisterViewModel.sendEmailCode, while state 3 asks for confirmation and then
 * calls unlinkEmail. The view model's size LiveData reports the outcome, which is broadcast on
 * LiveBus, may update the cached user info, and closes the screen.
 */
package com.belvelio.sasa.main.business.user.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 邮箱绑定
 */
public class BindEmailActivity extends AbsLifecycleActivity<RegisterViewModel> {
    /**
     * emailTips holds the explanatory text; emailStatus holds the bound address and is made
     * visible only in state 3.
     */
    private TextView emailTips, emailStatus;
    private ImageView emailIcon;
    private TextView emailTitle;
    private EditText emailEdit;
    //1 认证并绑定 2待认证 3绑定成功
    private int emailState = 1;
    //邮箱
    private String email;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind_email);
        // Both fields must be read before initViews and updateViewByState, because the title and
        // the whole layout branch on emailState.
        emailState = UserCookies.getUserInfo().getEmailState();
        email = UserCookies.getUserInfo().getEmail();

        initViews();
        updateViewByState();
    }

    public void initViews() {
        // Only state 3 gets the plain email title; for example state 2, like any value other than
        // 3, gets the verify-email title.
        setTitleText(StringUtils2.getString(emailState==3?R.string.common_ctrl_email:R.string.me_txt_verify_email));
        confirmButton = findViewById(R.id.confirmTv);
        emailIcon = findViewById(R.id.emailIconIv);
        emailTitle = findViewById(R.id.emailTitleTv);
        emailEdit = findViewById(R.id.emailEt);
        //过滤空格和换行符
        ScreenUtil.setSpaceAndNewlineFilter(emailEdit);
        emailTips = findViewById(R.id.emailTipsTv);
        emailStatus = findViewById(R.id.emailStatusTv);
    }

    private void updateViewByState() {
        // Both inputs are hidden first so each branch only shows the one it needs; a state outside
        // 1 to 3 leaves both hidden and the confirm button without a listener.
        emailEdit.setVisibility(View.GONE);
        emailStatus.setVisibility(View.GONE);
        String emailTip = StringUtils2.getString(R.string.me_tip_link_email);
        String emailTip2 = StringUtils2.getString(R.string.me_tip_link_email_sus);
        if (emailState == 1) {
            emailIcon.setImageResource(R.drawable.user_icon_email_1);
            emailTitle.setText(StringUtils2.getString(R.string.me_txt_verify_email));
            emailTips.setText(emailTip);
            emailEdit.setVisibility(View.VISIBLE);
            emailEdit.setText(email);
            //确定按钮
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is trimmed and stored in the field, because the result handler
                    // later caches this same value.
                    email = emailEdit.getText().toString().trim();
                    requestEmailVerify(email);
                }
            });
        } else if (emailState == 2) {
            emailIcon.setImageResource(R.drawable.user_icon_email_2);
            emailTitle.setText(StringUtils2.getString(R.string.me_txt_verify_email));
            emailTips.setText(emailTip);
            emailEdit.setVisibility(View.VISIBLE);
            emailEdit.setText(email);
            confirmButton.setText(StringUtils2.getString(R.string.common_ctrl_submit));
            // Sends the same request as state 1; only the button label differs.
            confirmButton.setOnClickListener(this::submitEmailInput);
        } else if (emailState == 3) {
            emailIcon.setImageResource(R.drawable.user_icon_email_3);
            emailTitle.setText(StringUtils2.getString(R.string.me_txt_verify_email));
            emailTips.setText(emailTip2);
            emailStatus.setVisibility(View.VISIBLE);
            emailStatus.setTextColor(Color.parseColor("#FF15af9f"));
            emailStatus.setText(email);
            confirmButton.setText(StringUtils2.getString(R.string.common_ctrl_unlink));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation text names the currently bound address, and nothing is sent
                    // unless the user picks yes.
                    String content = StringUtils2.formatString(R.string.me_tip_link_email_unlink, new Object[]{email});
                    DialogHelper.showDialog(context, 0,
                            StringUtils2.getString(R.string.me_tip_link_email_unlink_tip),
                            content,
                            StringUtils2.getString(R.string.common_ctrl_yes),
                            StringUtils2.getString(R.string.common_ctrl_cancel),
                            new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    unbindEmail();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }
    }

    private void submitEmailInput(View v) {
        email = emailEdit.getText().toString().trim();
        requestEmailVerify(email);
    }

    private void requestEmailVerify(String email) {
        // emailState is passed as read in onCreate, so it is 1 or 2 here, because only those
        // states wire this call.
        viewModel.sendEmailCode(email, emailState);
    }

    private void unbindEmail() {
        // Reachable only from the state 3 dialog, so the value passed here is 3.
        viewModel.unlinkEmail(emailState);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer result) {
                handleResult(result);
            }

            public void handleResult(@Nullable Integer result) {
                // The modify-email event is posted for every result value before any branch runs,
                // so listeners hear about it even when this screen stays open for an unlisted
                // result.
                LiveBus.get().post(LiveBusKey.USER_MODIFY_EMAIL_SUCCESS, true);
                // On result 1 the cached user info gets the address from the field and state 2
                // before the screen closes, so reopening it starts in the pending layout; results
                // 2 and 3 only close it.
                if (result == 1) {
                    //进入后状态保存为待认证
                    emailState = 2;
                    UserInfo userInfo = UserCookies.getUserInfo();
                    userInfo.setEmail(email);
                    userInfo.setEmailState(emailState);
                    UserCookies.mergeAuthFields(userInfo);
                    finish();
                } else if (result == 2) {
                    finish();
                } else if (result == 3) {
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with action code 8 are reported as handled and go no further; every other event
        // takes the default path.
        if (event.getAction() == 8) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
