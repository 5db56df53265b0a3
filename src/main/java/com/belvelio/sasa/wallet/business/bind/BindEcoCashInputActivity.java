/*
 * Collects a phone number and SMS code to link the wallet card passed in through the intent, then
 * routes on to password or result screens. start() packs the card, password, forget flag and
 * version (1 by default) into extras, and onCreate reads them back. onCreate finishes at once if
 * the card is missing, builds the title-bar frame and wires the views. Next, or submitting the
 * OTP, calls verifySmsCode for version 1 or bindCard for version 2. The view model reports through
 * sizeLiveData, where 2 means the SMS code was verified and 1 means the card was bound, and
 * onBindResult picks the next screen from that value and the version.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.view.MobileOTPView;

public class BindEcoCashInputActivity extends WalletBaseActivity<BindEcoCashViewModel> {
    /**
     * Custom view holding the area-code label, phone input and OTP input; the text watcher, the
     * region callbacks and onNextClicked all read or update it.
     */
    private MobileOTPView otpView;

    private TextView nextButton;

    /**
     * Area code taken from the OTP view when the code is verified; version 2 binding uses
     * countryCode instead.
     */
    private String otpCountryCode;
    private String phone;
    private String verifyCode;
    private WalletCardInfo cardInfo;
    private String regionId;
    /**
     * Digits of the area code without "+"; it starts from the card and is replaced whenever a
     * region arrives.
     */
    private String countryCode;
    private String pwd;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private View cardView;
    private ImageView logoView;


    private boolean isForget;

    public static void start(Activity activity, WalletCardInfo card, String pwd, Boolean isForget) {
        start(activity, card, pwd, isForget, 1);
    }

    /**
     * Every extra is keyed by a literal string that onCreate reads back with the same key, so
     * renaming one side breaks the hand-off.
     */
    public static void start(Activity activity, WalletCardInfo card, String pwd, Boolean isForget, int version) {
        activity.startActivity(new Intent(activity, BindEcoCashInputActivity.class).putExtra("walletCardInfo", card).putExtra("pwd", pwd).putExtra("version", version).putExtra("isForget", isForget));
    }


    private int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardInfo = (WalletCardInfo) getIntent().getSerializableExtra("walletCardInfo");
        isForget = getIntent().getBooleanExtra("isForget", false);
        pwd = getIntent().getStringExtra("pwd");
        // Any value other than 1 or 2 matches no branch in onBindResult or onNextClicked, so Next
        // would do nothing.
        version = getIntent().getIntExtra("version", 1);
        //卡片信息不能为空
        if (cardInfo == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            finish();
            return;
        }
        // Concatenating with "" turns the card's code into text, so 44 becomes "44" and a null
        // code becomes "null".
        countryCode = cardInfo.getCountryCode() + "";
        // The observers read otpView, which is only assigned in initViews below; LiveData
        // dispatches to lifecycle observers only once the activity is started, after onCreate
        // returns.
        initObserve();
        final RelativeLayout contentLayout;
        // The base layout supplies the title bar and the rl_content container, and the screen
        // layout is inflated into that container with attachToRoot true, so the title and back
        // views can be looked up afterwards.
        super.setContentView(R.layout.activity_wallet_base);
        contentLayout = findViewById(R.id.rl_content);
        contentLayout.setBackgroundColor(getBackgroundColor());
        LayoutInflater.from(this).inflate(getLayoutRes(), contentLayout, true);

        View backView = findViewById(R.id.title_bar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(R.id.title_bar_title);
        tvTitle.setText(StringUtils2.getString(getTitleRes()));

        initViews();
    }

    public int getTitleRes() {
        return R.string.wallet_txt_bind;
    }

    public int getLayoutRes() {
        return R.layout.activity_bind_ecocash_input;
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // The automatic region lookup and the region picker both feed into the same area-code
        // update.
        viewModel.getRegionLiveData().observe(this, this::onRegionLive);
        LiveBus.getInstance()
                .with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class)
                .observe(this, this::onRegionSelected);
        viewModel.getSizeLiveData().observe(this, this::onBindResult);
        viewModel.getPinLiveData().observe(this, this::goToPassword);

    }

    private void onRegionLive(Region region) {
        if (region != null) {
            regionId = region.getCountryId();
            countryCode = region.getCountryCode();
            otpView.setCountryCode("+" + countryCode);
        }
    }

    private void onRegionSelected(Region region) {
        if (region != null) {
            regionId = region.getCountryId();
            countryCode = region.getCountryCode();
            otpView.setCountryCode("+" + countryCode);
        }
    }

    /**
     * A result of 2 comes only from a successful version 1 SMS check. linkPhoneMode 1 takes
     * precedence over everything else. Otherwise, when no payment password is set (status 0) or
     * the user is resetting it, the user goes to PasswordActivity. Any other case binds straight
     * away with the password from the intent. A result of 1 means the bind succeeded.
     */
    private void onBindResult(Integer size) {
        if (size == 2) {
            if (version == 1) {
                if (AppConfig.linkPhoneMode == 1) {
                    PaymentNavigator.toPasswordLinkPhone(phone, countryCode, cardInfo.getBankCardType(), verifyCode, version);
                    finish();
                    return;
                }
                if (AppConfig.payPasswordStatus == 0 || isForget) {

                    PasswordActivity.startVerify(this, countryCode, phone, verifyCode, "", 1, "", cardInfo.getBankCardType());

                    finish();
                } else {
                    viewModel.bindCard(phone, countryCode, cardInfo.getBankCardType(), verifyCode, "", pwd, version, cardInfo);
                }
            }
        } else if (size == 1) {
            if (version == 1) {
                BindEcoCashDoneActivity.start(this);
            } else if (version == 2) {
                if (AppConfig.linkSecurityStatus == 2 || isForget) {
                    // Version 2 only asks for the security setup when linkSecurityStatus is 2 or
                    // the user is resetting; otherwise it opens the list of linked accounts.
                    PaymentNavigator.toPasswordLinkSecurity("", ",", "", 0, version);
                } else {
                    PaymentNavigator.toLinkList();
                }
            }
            finish();
        }
    }

    /**
     * Same PasswordActivity route as onBindResult, but it carries the bind id published on
     * pinLiveData instead of an empty one.
     */
    private void goToPassword(String bindId) {

        PasswordActivity.startVerify(this, countryCode, phone, verifyCode, "", 1, bindId, cardInfo.getBankCardType());
        finish();
    }

    public void initViews() {

        TextView tvAdd = findViewById(R.id.ecocash_unbind);
        tvAdd.setText(StringUtils2.getString(R.string.wallet_bind_add));

        rootLayout = findViewById(R.id.rl_root);
        scrollView = findViewById(R.id.scrollView);
        cardView = findViewById(R.id.rl_card);

        logoView = findViewById(R.id.iv_ecocash_logo);
        // The background is only fetched when the card has a URL; without one the card view keeps
        // its layout background and size.
        if (!TextUtils.isEmpty(cardInfo.getBankCardBackground())) {
            Glide.with(this)
                    .asBitmap().
                    load(ImageUtils.toGlideUrl(cardInfo.getBankCardBackground())).
                    into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int bitmapWidth = resource.getWidth();
                            // The available width is the screen width minus a 10dp margin on each
                            // side. On a 1080px screen at density 3 that is 1080 - 60 = 1020px, so
                            // a 680px-wide bitmap gets scale 1.5, and a 400px-high bitmap makes
                            // the card 600px tall.
                            int screenWidth = ScreenUtil.getScreenWidth() - (ScreenUtil.dpToPx(10f) * 2);

                            float scale = screenWidth / (bitmapWidth * 1.0f);
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                            params.height = (int) (resource.getHeight() * scale);
                            params.width = screenWidth;
                            cardView.setLayoutParams(params);
                            // The card view is resized to the scaled bitmap first, so the scaled
                            // background fills it without being stretched.
                            cardView.setBackground(new BitmapDrawable(Bitmap.createBitmap(resource, 0, 0, bitmapWidth, resource.getHeight(), matrix, false)));
                        }
                    });
        }

        Glide.with(this)
                .asBitmap().
                load(ImageUtils.toGlideUrl(cardInfo.getBankCardLogo())).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int bitmapHeight = resource.getHeight();

                        // The logo is scaled to a 25dp height with its aspect ratio kept; at
                        // density 3 that is 75px, so a 150px-high bitmap gets scale 0.5.
                        float scale = ScreenUtil.dpToPx(25f) / (bitmapHeight * 1.0f);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);

                        logoView.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), bitmapHeight, matrix, false));
                    }
                });
        ((TextView) findViewById(R.id.tv_card_area)).setText(cardInfo.getCountryShortName());
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this::onNextClicked);
        // Next stays disabled until the text watcher sees both inputs long enough.
        nextButton.setClickable(false);

        otpView = findViewById(R.id.otp_view);
        otpView.setOnMobileOTPListener(new MobileOTPView.OtpListener() {
            @Override
            public void onAreaCodeClick() {
                RouteNavigator.toRegion(1, regionId);
            }

            @Override
            public boolean onRequestOtp(String areaCode, String mobileNo) {
                // Uses the same literal type "4" as the verifySmsCode calls, so the send and the
                // check refer to the same kind of message.
                viewModel.sendSmsCode(mobileNo, areaCode, "4", version);
                autoFillSmsCode(otpView.otpInput, "4");
                return true;
            }

            @Override
            public void onSubmitOtp(String areaCode, String mobileNo, String otpNo) {
                phone = mobileNo;

                // Only version 1 verifies on submit; the assignment expressions store the area
                // code and code in the fields that onBindResult later forwards.
                if (version == 1) {
                    viewModel.verifySmsCode(otpCountryCode = areaCode, mobileNo, verifyCode = otpNo, "4", version);                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed lengths decide: a phone of 6+ characters and an OTP of 4+ enable Next,
                // so "12345" with "1234" still leaves it disabled.
                if (otpView.phoneNumberInput.getText().toString().trim().length() > 5 && otpView.otpInput.getText().toString().trim().length() >= 4) {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.color_main));
                    nextButton.setClickable(true);
                } else {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
                    nextButton.setClickable(false);
                }

            }
        };

        // The same watcher is attached to both inputs, so editing either one re-checks the pair.
        otpView.otpInput.addTextChangedListener(textWatcher);
        otpView.phoneNumberInput.addTextChangedListener(textWatcher);

        // A country code of "0" means the card has none, so the view model fetches the region list
        // and onRegionLive fills in the code; any other value is shown directly.
        if (!TextUtils.isEmpty(countryCode) && "0".equals(countryCode)) {
            viewModel.fetchCountryCodes();
        } else {
            otpView.setCountryCodeText("+" + countryCode, false);
        }
    }

    /**
     * Reads the inputs afresh, so values typed after an earlier OTP submit take precedence over
     * the ones stored then.
     */
    private void onNextClicked(View view) {
        phone = otpView.phoneNumberInput.getText().toString().trim();
        verifyCode = otpView.otpInput.getText().toString().trim();
        otpCountryCode = otpView.getCountryCode();
        if (version == 1) {
            viewModel.verifySmsCode(otpCountryCode, phone, verifyCode, "4", version);
        } else if (version == 2) {
            // Version 2 binds in one step; the view model checks the SMS code as part of the bind
            // request.
            viewModel.bindCard(phone, countryCode, cardInfo.getBankCardType(), verifyCode, "", pwd, version, cardInfo);
        }
    }

    public int getBackgroundColor() {
        return getResources().getColor(R.color.white);
    }
}
