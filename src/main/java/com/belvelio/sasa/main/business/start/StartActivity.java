/*
 * Shows the entry screen for users who are logged out. From here they can log in, register, or
 * enter as a guest. A guest tap asks the view model to register a visitor, and the registered user
 * it reports is stored, gets its database selected, and opens MainActivity. When opened with
 * intoType "delete_account", it turns off legacy mode and the back key closes every activity.
 */
package com.belvelio.sasa.main.business.start;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.login.LoginVisitorByOTPActivity;
import com.belvelio.sasa.main.business.user.register.RegisterViewModel;
import com.belvelio.sasa.main.business.user.register.RegisterWayActivity;
import com.jaeger.library.StatusBarUtil;

import jp.wasabeef.glide.transformations.CropTransformation;

public class StartActivity extends AbsLifecycleActivity<RegisterViewModel> {

    TextView loginButton;
    TextView registerButton;
    TextView guestButton;
    ImageView backgroundImage;
    /**
     * Read from the launching intent. Only "delete_account" changes how this screen behaves.
     */
    private String intoType;



    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_frist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setTransparentForImageView(hostActivity, null);
        }
        initViews();
        observeKey(LiveBusKey.LOGIN_TO_MAIN);

        // Loading is posted so the image view is laid out first; otherwise the measured width and
        // height used for cropping could still be zero.
        backgroundImage.post(new Runnable() {
            @Override public void run() { loadBackground(); }
        });

        if (getIntent() != null && getIntent().hasExtra("intoType")) {
            intoType = getIntent().getStringExtra("intoType");
        }
        // Comparing with TextUtils.equals allows intoType to be null without throwing.
        if (TextUtils.equals(intoType, "delete_account")) {
            AppConfig.enableLegacyMode = false;
        }
    }

    private void loadBackground() {
        RequestOptions options = new RequestOptions();
        // Crops the drawable to the view's measured size and keeps its top edge.
        options.transform(new CropTransformation(backgroundImage.getMeasuredWidth(),
                backgroundImage.getMeasuredHeight(),
                CropTransformation.CropType.TOP));
        Glide.with(context)
                .load(Integer.valueOf(R.drawable.start_bg_long_v1))
                .apply(options)
                .into(backgroundImage);
    }

    @Override public void onBackPressed() {
        // After account deletion, back closes every tracked activity instead of returning to a
        // screen that needs the deleted account.
        if (TextUtils.equals(intoType, "delete_account")) {
            ActivityStack.getInstance().finishAll();
            ActivityStack.getInstance().clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRegisteredUser().observe(this, new Observer<UserInfo>() {
            @Override public void onChanged(@Nullable UserInfo user) {
                onUserInfoReceived(user);
            }
        });
    }

    private void onUserInfoReceived(UserInfo user) {
        // A null user is ignored.
        if (user != null) {
            UserCookies.getInstance().setUserInfo(user);
            // The database is switched to the new user's id before MainActivity opens.
            DbManager.switchDb(user.getUserId());
            MainActivity.launch(context, 0);
        }
    }

    public void initViews() {
        loginButton       = (TextView) findViewById(R.id.toLoginTv);
        registerButton    = (TextView) findViewById(R.id.toRegisterTv);
        guestButton       = (TextView) findViewById(R.id.toGuestAccessTv);
        backgroundImage   = (ImageView) findViewById(R.id.startBgIv);

        // Underlines only the register link.
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerButton.getPaint().setAntiAlias(true);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onLoginClick(v); }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onRegisterClick(v); }
        });
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onGuestClick(v); }
        });
    }

    private void onLoginClick(View v) {
        LoginVisitorByOTPActivity.start(this, 2);
    }

    private void onRegisterClick(View v) {
        openActivity(RegisterWayActivity.class);
    }

    private void onGuestClick(View v) {
        // The result comes back through getRegisteredUser, which is observed in observeViewModel.
        viewModel.registerVisitor();
    }
}
