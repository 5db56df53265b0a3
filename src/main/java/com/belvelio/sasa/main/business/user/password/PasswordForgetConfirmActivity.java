/*
 * Final step of a phone-based password recovery: it takes the phone, code and region passed in
 * through start, collects a new password twice, and sends all of them to
 * RegisterViewModel.retrievePassword. When the view model's size LiveData reports 1, a success
 * dialog opens, and its OK posts USER_FORGET_PASSWORD_SUCCESS on LiveBus and closes the screen.
 * The fromReset extra picks one of two layouts in onCreate. In initViews it also decides whether
 * back and title taps close the screen or a reset title is shown instead.
 */
package com.belvelio.sasa.main.business.user.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.PasswordEditView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.UserLayoutUtil;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;

/**
 * 忘记密码确认界面
 */
public class PasswordForgetConfirmActivity extends AbsLifecycleActivity<RegisterViewModel> {

    ImageView backButton;
    CircleImageView logoView;
    RelativeLayout passwordLayout;
    EditText passwordInput;
    PasswordEditView passwordInput2;
    TextView confirmButton;

    /**
     * phone and code are filled from the intent in onCreate, and password and confirmPassword are
     * read from the inputs on each confirm tap.
     */
    private String phone, password, code, confirmPassword;
    private Region region;
    boolean fromReset;
    TextView titleName;
    RelativeLayout rootView;

    /**
     * The extra keys written here must match the ones read back in onCreate; region travels as a
     * Serializable extra.
     */
    public static void start(Context context, String phone, String code, boolean fromReset, Region region) {
        Intent intent = new Intent(context, PasswordForgetConfirmActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("fromReset", fromReset);
        intent.putExtra("region", region);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromReset = getIntent().getBooleanExtra("fromReset",false);
        // fromReset must be read before setContentView because it selects the layout, and
        // initViews then relies on the same flag.
        setContentView(fromReset?R.layout.activity_user_password_forget_confirm4reset:R.layout.activity_user_password_forget_confirm);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        region = (Region)getIntent().getSerializableExtra("region");
        initViews();
        UserLayoutUtil.adjustHeaderLayout(this);
    }

    public void initViews() {
        titleName = findViewById(R.id.titleNameTv);
        logoView = findViewById(R.id.userLogoIv);
        passwordInput = findViewById(R.id.passwordEt);
        passwordInput2 = findViewById(R.id.passwordEt2);
        passwordLayout = findViewById(R.id.userPasswordLL);
        confirmButton = findViewById(R.id.confirmTv);
        rootView = findViewById(R.id.rootView);

        // The confirm button's enabled state follows only the second password field; the first
        // field is not watched.
        UserLayoutUtil.bindButtonEnabled(confirmButton, new EditText[]{passwordInput2.passwordEdit});
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces never reach the view
                // model.
                password = passwordInput.getText().toString().trim();
                confirmPassword = passwordInput2.getText().trim();
                viewModel.retrievePassword(phone,code,password,confirmPassword,region);
            }
        });
        // Only the non-reset layout gets back and title listeners and focus handling; the reset
        // layout just gets a title text.
        if(!fromReset){
            // 返回按钮事件监听
            backButton = findViewById(R.id.titleLeftTv);
            backButton.setOnClickListener(this);
            findViewById(R.id.titleNameTv).setOnClickListener(this);

            UserLayoutUtil.keepFocusedViewVisible(rootView, confirmButton);
        }else {
            setTitleText(StringUtils2.getString(R.string.me_txt_reset_password));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titleLeftTv) {
            finish();
        } else if (id == R.id.titleNameTv) {
            // The title listener is only registered when fromReset is false, so this check repeats
            // that condition.
            if(!fromReset) {
                finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // Only the value 1 is handled; any other value leaves the screen as it is.
                if(integer == 1){
                    // The dialog has an empty cancel label and cannot be dismissed by tapping
                    // outside, so OK is the way out.
                    DialogHelper.showDialog(activity, R.drawable.common_icon_dialog_success_password, StringUtils2.getString(R.string.common_tip_modify_success), StringUtils2.getString(R.string.me_tip_pwd_change_sus),
                            StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    // Posted before finish, so observers of this key learn of the
                                    // success as this screen closes.
                                    LiveBus.get().post(LiveBusKey.USER_FORGET_PASSWORD_SUCCESS, Boolean.valueOf(true));
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Scroll actions are consumed here and never reach the default handling.
        if ((ev.getAction() == MotionEvent.ACTION_SCROLL)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
