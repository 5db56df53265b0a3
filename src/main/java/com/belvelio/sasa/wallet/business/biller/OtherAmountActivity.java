/*
 * Collects a payee account and an amount, looks up the payee, and pays it from one of the user's
 * linked cards, with the form shaped by billerType. Setup reads the launching intent and switches
 * on billerType to choose visible fields, prefilled values and which lookups may run. Text
 * changes, focus loss, a hidden keyboard and a card change start lookups (queryByAccount,
 * queryByAccountNo); their ViewModel replies reach the observers in observeViewModel, which fill
 * the name fields and store merchantName, serviceId, accountName or uniqueCode. The observers then
 * call updateSubmitState, which enables the pay button from those fields. Tapping pay goes through
 * pay to a confirm or PIN dialog and then submitPayment, whose outcome comes back through
 * getSizeLiveData to close the screen or reset the PIN dialog. An offer from getLoanMoney opens
 * OverdraftActivity, and a RESULT_OK for request code 10 replays pay with the stored pendingValue.
 */
package com.belvelio.sasa.wallet.business.biller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.KeyboardVisibilityHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.AgentCategoryInfoBean;
import com.belvelio.sasa.wallet.bean.BillerInfo;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.MerchantInfo;
import com.belvelio.sasa.wallet.bean.FendanoMerchantPayQRInfo;
import com.belvelio.sasa.wallet.business.biller.save.SaveEditActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.view.WalletBillerLoadingView;

import java.util.List;

public class OtherAmountActivity extends WalletBaseActivity<OtherAmountViewModel> {
    /**
     * Holds the main account or code; every payee type except 11 (whose tip row is hidden)
     * requires it to be non-empty, and a lookup runs once it has at least three trimmed
     * characters.
     */
    private EditText accountEdit;
    /**
     * Read through getPriceText in isInputValid; the value must parse to a number above zero
     * before the pay button is enabled.
     */
    private PriceEditText amountEdit;
    /**
     * Starts disabled and unclickable; only updateSubmitState turns it on or off after that.
     */
    private TextView payText;
    private ImageView iconImage;
    private View rootView;
    private TextView titleText;
    private LinearLayout accountTipLayout;
    private TextView accountTipText;
    private LinearLayout accountNameLayout;
    private TextView billerNameText;
    private TextView nameTipText;
    private LinearLayout billerLayout;
    /**
     * Second code field, looked up only for type -2; its value becomes accountNumber and the
     * second half of the cached "account,accountNumber" pair.
     */
    private EditText accountNoEdit;
    /**
     * Supplies the selected WalletBindCard; lookups, pay and submitPayment all read the current
     * selection from here rather than keeping their own copy.
     */
    private SelectPayMethodView payMethodView;
    /**
     * Shows the resolved payee name, or the text the lookup handlers set when no name was found.
     */
    private WalletBillerLoadingView accountNameLoading;
    /**
     * Used only for type -2 to show the information text returned by fetchAccountBillerInfo.
     */
    private WalletBillerLoadingView infoLoading;
    private TextView nameTypeText;
    /**
     * save1 saves only the account; save2 (type -2) saves the account and the second code.
     */
    private TextView saveButton1, saveButton2;
    private LinearLayout schoolLayout;
    private EditText schoolRefEdit;
    /**
     * Loading view for the agent lookups of types 7 and 8 and the account lookup of type 10.
     */
    private WalletBillerLoadingView payLoading;
    private LinearLayout paymentTypeLayout;
    private EditText paymentTypeEdit;

    /**
     * Holds, per country code and service id, the last account entered, so the form can be
     * prefilled next time.
     */
    private WalletSp cacheHelper;

    /**
     * Set only by showPinDialog, so onPayResult can dismiss or reset it; it stays null on the
     * confirm-dialog path, which is why onPayResult checks it.
     */
    private PayDialog dialog;
    /**
     * service id
     */
    private String serviceIdValue;
    /**
     * bill name
     */
    private String title = "";
    /**
     * logo
     */
    private int iconRes;
    /**
     * logo
     */
    private String imageUrl;

    /**
     * Chooses the form layout, the lookup and the submit call; it comes from the "TYPE" extra
     * (default 2) and is replaced by billerItem.getType() whenever an item was passed.
     */
    private int billerType;
    /**
     * Read from the intent and passed only to fetchFendanoMerchantInfo for type -100.
     */
    private String merchantId;
    private String qrPayType;
    private String qrContent;

    /**
     * entered account
     */
    private String account;
    /**
     * receipt name
     */
    private String accountName;
    /**
     * payment amount
     */
    private String amount;
    /**
     * country id
     */
    private String countryId;
    /**
     * country code
     */
    private String countryCode;
    /**
     * payment project
     */
    private BillerModel.BillerItem billerItem;

    /**
     * Set by onBillerNameLoaded and cleared on a failed lookup; for type -2 an empty value keeps
     * the pay button disabled. It is separate from serviceIdValue, which comes from billerItem and
     * serves as the cache key.
     */
    private String serviceId;


    /**
     * Returned by the agent lookup for types 7 and 8 and required, with accountName, before those
     * types can pay.
     */
    private String uniqueCode;
    private String schoolRef;
    private String paymentType;
    private String accountNumber;
    /**
     * Bill information from fetchAccountBillerInfo; passed to submitBillPayment as is, including
     * when still null.
     */
    private String information;
    /**
     * Used as the merchant id in submitPayment only for type -1.
     */
    private String qrCode = "";
    /**
     * Amount offered by the credit line, kept so that a RESULT_OK from OverdraftActivity can call
     * pay(1, pendingValue) with it.
     */
    private String pendingValue;
    /**
     * Optional strings from start; when present, the first one is used in place of the cached
     * account value.
     */
    private String[] extras;
    /**
     * Name resolved by a lookup; null or empty means none yet, which keeps the pay button off when
     * requireMerchantName is set (types -1 and 3).
     */
    private String merchantName;
    // Whether a resolved merchant name is required before paying
    private boolean requireMerchantName = false;

    @Override
    protected void onSetupComplete() {
    }

    /**
     * Opens the screen for a biller item; the varargs go under "ext" and are read back in
     * checkAutoLock, where extras[0] prefills the account ahead of the cache.
     */
    public static final void start(Activity activity, BillerModel.BillerItem billerItem, String... extras) {
        activity.startActivity(new Intent(activity, OtherAmountActivity.class)
                .putExtra("billerItem", billerItem).putExtra("ext", extras));
    }

    /**
     * beforeSetContentView runs before the layout is inflated, and checkAutoLock runs after it
     * because it looks up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView();
        setContentView(R.layout.activity_wallet_other_amount);
        checkAutoLock();
    }

    /**
     * Reads the intent, binds the views, configures the form for billerType, attaches listeners
     * and starts loading the payment methods; every later step relies on the fields set here.
     */
    private void checkAutoLock() {
        cacheHelper = WalletSp.getInstance();

        // billerType defaults to 2 here but is overwritten below when a billerItem is present.
        billerType = getIntent().getIntExtra("TYPE", 2);
        account = getIntent().getStringExtra("account");
        accountName = getIntent().getStringExtra("accountName");
        qrCode = getIntent().getStringExtra("qrCode");
        billerItem = (BillerModel.BillerItem) getIntent().getSerializableExtra("billerItem");
        // Matches the "ext" key written by start; null when the screen was opened another way.
        extras = getIntent().getStringArrayExtra("ext");

        merchantId = getIntent().getStringExtra("merchantId");
        qrPayType = getIntent().getStringExtra("qrPayType");
        qrContent = getIntent().getStringExtra("qrContent");

        accountEdit = findViewById(R.id.et_account);
        amountEdit = findViewById(R.id.et_amount);
        payText = findViewById(R.id.tv_pay);
        iconImage = findViewById(R.id.iv_img);
        rootView = findViewById(R.id.ll_root);
        titleText = findViewById(R.id.tv_title);
        accountTipLayout = findViewById(R.id.ll_account_tip);
        accountTipText = findViewById(R.id.tv_account_tip);
        accountNameLayout = findViewById(R.id.ll_account_name);
        billerNameText = findViewById(R.id.tv_biller_name);
        nameTipText = findViewById(R.id.tv_name_tip);
        billerLayout = findViewById(R.id.ll_biller);
        schoolLayout = findViewById(R.id.ll_pay_school);
        schoolRefEdit = findViewById(R.id.et_school_reference_number);
        payLoading = (WalletBillerLoadingView) findViewById(R.id.pay_load_info);
        accountNoEdit = findViewById(R.id.tv_account_no);
        payMethodView = findViewById(R.id.select_method_view);
        accountNameLoading = (WalletBillerLoadingView) findViewById(R.id.load_account_name);
        infoLoading = (WalletBillerLoadingView) findViewById(R.id.load_info);
        nameTypeText = findViewById(R.id.tv_name_typ);
        saveButton1 = findViewById(R.id.save1);
        saveButton2 = findViewById(R.id.save2);
        paymentTypeLayout = findViewById(R.id.ll_payment_type);
        paymentTypeEdit = findViewById(R.id.et_select_payment_type);
        payText.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        paymentTypeEdit.setOnClickListener(this);

        // A prefilled account is locked so the lookup and payment use the value the caller
        // supplied.
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setEnabled(false);
        }
        // accountName is normalised to "" so it can be handed to setValue for types -1 and -2
        // without a null.
        if (TextUtils.isEmpty(accountName)) {
            accountName = "";
        }

        if (billerItem != null) {
            billerType = billerItem.getType();
            serviceIdValue = billerItem.getServiceId();
            countryId = billerItem.getCountryId();
        }
        // Without a billerItem the country code is "", and the cache read and the card filter
        // below use that empty code.
        countryCode = billerItem != null ? billerItem.getCountryCode() : "";

        String service;
        // Prefill source: the first extra wins, otherwise the cached value for (countryCode,
        // serviceIdValue); for type -2 the cached form is "account,accountNumber".
        if (extras != null && extras.length > 0) {
            service = extras[0];
        } else {
            service = cacheHelper.getServiceCacheValue(countryCode, serviceIdValue);
        }
        switch (billerType) {
            // fendano merchant
            case -100:
            // Types -100 and -1 share the merchant labels and icon; they differ in whether the
            // account is typed by the user (-1) or filled from the QR lookup (-100).
            case -1:
                accountNameLayout.setVisibility(View.VISIBLE);

                accountTipText.setText(StringUtils2.getString(R.string.wallet_txt_merchant_code));
                nameTipText.setText(StringUtils2.getString(R.string.wallet_txt_merchant_name));
                iconRes = R.drawable.wallet_icon_index_item_merchant;
                iconImage.setImageResource(iconRes);
                title = StringUtils2.getString(R.string.wallet_txt_merchant);
                titleText.setText(title);
                billerNameText.setText(StringUtils2.getString(R.string.wallet_txt_merchant));
                // Only type -1 requires a resolved merchant name before paying; it shows the
                // passed name and enables save1 when a prefilled account exists.
                if (billerType == -1) {
                    requireMerchantName = true;
                    accountNameLoading.setValue(accountName);

                    saveButton1.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(service)) {
                        accountEdit.setText(service);
                        setViewEnabled(saveButton1, true);
                    }
                } else {
                    // Type -100 locks the account field and fetches the QR merchant data;
                    // onQrInfoLoaded fills the account and name and loads the matching cards.
                    accountEdit.setEnabled(false);
                    viewModel.fetchFendanoMerchantInfo(merchantId, qrPayType, qrContent);
                }
                break;
            // biller
            case 3:
                // Type 3 pays a fixed account from billerItem, so the field is locked, a merchant
                // name is required, and the wallet status is checked, which can end the screen
                // through showLinkCardDialog.
                requireMerchantName = true;
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                accountTipText.setText(StringUtils2.getString(R.string.wallet_txt_merchant_code));
                title = billerItem.getName();
                titleText.setText(title);
                billerNameText.setText(billerItem.getName());
                accountEdit.setText(billerItem.getAccount());
                accountEdit.setEnabled(false);
                viewModel.fetchWalletInfo();
                break;
            // Type -2 uses two codes and is gated on serviceId from the name lookup and
            // accountNumber, not on merchantName.
            case -2:
                requireMerchantName = false;
                accountNameLayout.setVisibility(View.VISIBLE);
                accountNameLoading.setValue(accountName);

                accountTipText.setText(StringUtils2.getString(R.string.wallet_txt_biller_code));
                nameTipText.setText(StringUtils2.getString(R.string.wallet_txt_biller_name));
                iconRes = R.drawable.wallet_icon_index_item_biller;
                iconImage.setImageResource(iconRes);
                title = StringUtils2.getString(R.string.wallet_txt_pay_biller);
                titleText.setText(title);
                billerNameText.setText(StringUtils2.getString(R.string.wallet_txt_pay_biller));

                billerLayout.setVisibility(View.VISIBLE);
                // Changing the selected card re-runs the second-code lookup, because
                // fetchAccountBillerInfo is sent the selected card's mobile.
                payMethodView.setScrollCallBack(card -> onCardSelectedForAccountNo(card));
                // Example: a cached "12345,987" puts 12345 in the account field and 987 in the
                // second field and enables save2; "12345" alone fills only the first field.
                String[] services = service.split(",");
                accountEdit.setText(services[0]);
                if (services.length > 1) {
                    accountNoEdit.setText(services[1]);
                    setViewEnabled(saveButton2, true);
                }
                saveButton2.setVisibility(View.VISIBLE);


                break;
            // Type 2 shows the beneficiary text from fetchAccountBillerInfo in the name row but
            // does not require it before paying.
            case 2:
                requireMerchantName = false;
                accountNameLayout.setVisibility(View.VISIBLE);
                nameTipText.setText(StringUtils2.getString(R.string.wallet_txt_biller_beneficiary_info));
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                title = billerItem.getName();
                titleText.setText(title);
                billerNameText.setText(billerItem.getName());
                if (!TextUtils.isEmpty(service)) {
                    accountEdit.setText(service);
                    setViewEnabled(saveButton1, true);
                }
                saveButton1.setVisibility(View.VISIBLE);

                // Changing the card repeats the account lookup, which depends on the selected
                // card's mobile.
                payMethodView.setScrollCallBack(card -> onCardSelectedForAccount(card));
                break;
            // school
            case 7:
                // Type 7 adds the reference field; its watcher re-checks the form, since schoolRef
                // must have at least two characters.
                schoolLayout.setVisibility(View.VISIBLE);
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                title = billerItem.getName();
                titleText.setText(title);
                billerNameText.setText(billerItem.getName());
                accountTipText.setText(StringUtils2.getString(R.string.pay_school_code_hint));
                nameTypeText.setText(StringUtils2.getString(R.string.pay_school_name));
                schoolRefEdit.addTextChangedListener(textWatcher);
                break;
            // church
            case 8:
                // Type 8 reuses the school reference layout and adds the payment-type picker,
                // preset to "Offering" so a value is always sent.
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                schoolLayout.setVisibility(View.VISIBLE);
                paymentTypeLayout.setVisibility(View.VISIBLE);
                title = billerItem.getName();
                titleText.setText(title);
                billerNameText.setText(billerItem.getName());
                nameTypeText.setText(StringUtils2.getString(R.string.pay_church_name));
                paymentTypeEdit.setText("Offering");
                accountTipText.setText(StringUtils2.getString(R.string.pay_church_code_hint));
                schoolRefEdit.addTextChangedListener(textWatcher);
                break;
            // Type 11 hides the account tip row, and isInputValid skips the account check for it,
            // so only the amount and card matter.
            case 11:
                accountTipLayout.setVisibility(View.GONE);
                billerNameText.setText(billerItem.getName());
                title = billerItem.getName();
                titleText.setText(title);
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                break;
            // Type 10 resolves the account name through lookupAccount, whose reply arrives in the
            // agent-lookup observer.
            case 10:
                saveButton1.setVisibility(View.VISIBLE);
                accountNameLayout.setVisibility(View.VISIBLE);

                billerNameText.setText(billerItem.getName());
                title = billerItem.getName();
                titleText.setText(title);
                nameTipText.setText(StringUtils2.getString(R.string.wallet_txt_biller_beneficiary_info));
                imageUrl = billerItem.getImage();
                ImageUtils.loadImageWithDefault(iconImage, imageUrl);
                break;
        }

        // Both save buttons share one listener, which tells them apart by view id.
        saveButton1.setOnClickListener(clickListener);
        saveButton2.setOnClickListener(clickListener);

        // One watcher serves every input field; any edit re-runs updateSubmitState.
        accountEdit.addTextChangedListener(textWatcher);
        amountEdit.addTextChangedListener(textWatcher);
        accountNoEdit.addTextChangedListener(textWatcher);
        // Leaving a code field triggers its lookup; the keyboard listener below covers the case
        // where the keyboard is closed but focus stays put.
        accountNoEdit.setOnFocusChangeListener((v, hasFocus) -> onAccountNoFocusChanged(v, hasFocus));
        accountEdit.setOnFocusChangeListener((v, hasFocus) -> onAccountFocusChanged(v, hasFocus));

        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

            // When the keyboard closes, the lookup for whichever code field still has focus is
            // run; any other focused view is ignored.
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                View focusView = getCurrentFocus();
                if (focusView == null) {
                    return;
                }
                if (focusView.getId() == R.id.tv_account_no) {
                    queryByAccountNo();
                } else if (focusView.getId() == R.id.et_account) {
                    queryByAccount();
                }
            }
        });
        // Focus starts on the account field so that leaving it fires the first lookup.
        accountEdit.requestFocus();
        payText.setEnabled(false);
        payText.setClickable(false);
        payMethodView.setShowCurrencyName(true);
        // Type -100 gets its card list from the QR merchant's open payment id in
        // onOpenPaymentListLoaded, so the country-filtered load is skipped.
        if (billerType != -100) {
            String finalService = service;
            // service is copied to a final local because the lambda captures it; the callback sets
            // the cards and then runs the lookups for a prefilled value.
            WalletBindCardDao.getInstance().loadFilteredByCountry(payList -> onPayMethodsLoaded(finalService, payList), new String[]{countryCode});
        }
    }

    /**
     * The card argument is unused; the lookup reads the current selection from payMethodView
     * itself.
     */
    private void onCardSelectedForAccount(WalletBindCard card) {
        queryByAccount();
    }

    private void onCardSelectedForAccountNo(WalletBindCard card) {
        queryByAccountNo();
    }

    /**
     * The lookup runs only when the field loses focus, not when it gains it.
     */
    private void onAccountNoFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            queryByAccountNo();
        }
    }

    private void onAccountFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            queryByAccount();
        }
    }

    /**
     * The card list is set before querying because the lookups read the selected card's mobile; a
     * value with a comma (the two-code form) also triggers the second-code lookup.
     */
    private void onPayMethodsLoaded(String value, List payList) {
        payMethodView.setData(payList);
        if (!TextUtils.isEmpty(value)) {
            queryByAccount();
            if (value.contains(",")) {
                queryByAccountNo();
            }
        }
    }

    /**
     * Both clickable and enabled are set so a disabled save button neither looks active nor takes
     * taps.
     */
    private void setViewEnabled(TextView textView, boolean value) {
        textView.setClickable(value);
        textView.setEnabled(value);
    }

    /**
     * Only type -2 looks up the second code, sending the serviceId from the earlier name lookup.
     */
    private void queryByAccountNo() {
        // Clears the resolved name first, so while the reply is pending the pay button stays off
        // for types that require a name.
        merchantName = "";
        String billerCode = accountNoEdit.getText().toString().trim();
        // The lookup needs at least three trimmed characters; "12" does nothing while "123"
        // queries.
        if (billerCode.length() > 2) {
            if (billerType == -2) {
                viewModel.fetchAccountBillerInfo(billerCode, getSelectedMobile(), serviceId);
                infoLoading.startLoading();
            }
        }
    }

    /**
     * Sends the account lookup that fits billerType once the trimmed code has three or more
     * characters, and starts the name spinner for any type with that length.
     */
    private void queryByAccount() {
        String billerCode = accountEdit.getText().toString().trim();
        // Type 10 sends the selected card's mobile, or "" when no card is selected.
        WalletBindCard card = payMethodView.getSelectAccount();
        if (billerCode.length() > 2) {
            switch (billerType) {
                //fendano merchant
                case -1:
                    // Clearing merchantName makes the name required for type -1 missing until
                    // onMerchantInfoLoaded sets it.
                    merchantName = null;
                    viewModel.fetchMerchantInfo(billerCode);
                    break;
                case -2:
                    viewModel.fetchBillerInfo(billerCode);
                    break;
                //school
                case 7:
                    payLoading.startLoading();
                    // Types 7 and 8 use the same agent lookup and differ only in the last
                    // argument, 20 for school and 19 for church; the reply goes to the
                    // agent-lookup observer.
                    viewModel.fetchAgentInfo(billerCode, getSelectedOpenPaymentId(), 20);
                    break;
                //church
                case 8:
                    payLoading.startLoading();
                    viewModel.fetchAgentInfo(billerCode, getSelectedOpenPaymentId(), 19);
                    break;
                case 10:
                    payLoading.startLoading();
                    // Passes the current accountNumber, which only type -2 fills, so it is
                    // whatever value it last held.
                    viewModel.lookupAccount(billerCode, card != null ? card.getMobile() : "", accountNumber, serviceIdValue, countryId, 10);
                    break;
                case 2:
                    merchantName = null;
                    // The reply comes back through getAccountBillerInfo to
                    // onBillerInformationLoaded, which sets merchantName from the information
                    // text.
                    viewModel.fetchAccountBillerInfo(billerCode, getSelectedMobile(), billerItem.getServiceId());
                    break;
            }
            // Runs after the switch for any billerType, including types with no lookup here, whose
            // spinner then stays until something sets a value.
            accountNameLoading.startLoading();
        }
    }

    /**
     * Returns "" rather than null when no card is selected, so the ViewModel calls always get a
     * string.
     */
    private String getSelectedMobile() {
        WalletBindCard card = payMethodView.getSelectAccount();
        if (card == null) return "";
        return card.getMobile();
    }

    private String getSelectedOpenPaymentId() {
        WalletBindCard card = payMethodView.getSelectAccount();
        if (card == null) return "";
        return card.getOpenPaymentId();
    }

    /**
     * Registers every result observer for this screen, in order; each handler ends by
     * re-evaluating the pay button or by finishing.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // getSizeLiveData also has a second observer at the end of this method, so onPayResult and
        // onFinished both see each result.
        viewModel.getSizeLiveData().observe(this, integer -> onPayResult(integer));

        // Line of credit
        viewModel.getLoanMoney().observe(this, money -> startOverdraft(money));

        // Access to merchant information
        viewModel.getMerchantInfo().observe(this, merchantInfo -> onMerchantInfoLoaded(merchantInfo));

        // Get biller information
        viewModel.getBillerInfo().observe(this, billerInfo -> onBillerNameLoaded(billerInfo));

        // Get bill information
        viewModel.getAccountBillerInfo().observe(this, billerInfo -> onBillerInformationLoaded(billerInfo));

        // Get wallet information
        viewModel.getWalletInfo().observe(this, walletInfoModel -> onWalletStatusLoaded(walletInfoModel));

        //merchant
        viewModel.getMerchantPayQrInfo().observe(this, qrModel -> onQrInfoLoaded(qrModel));

        // Agent lookup
        viewModel.getBaseResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((BaseResp) o);
            }

            // Handles the agent lookup (types 7, 8 and 10): on a code of "200" it stores the name
            // and uniqueCode for isInputValid; other codes show the server message and leave them
            // unchanged.
            public void handleResult(BaseResp baseResp) {
                if (baseResp.isOk()) {
                    AgentCategoryInfoBean agentCategoryInfoBean = baseResp.getData(AgentCategoryInfoBean.class);
                    // An ok response without a bean clears the display and skips
                    // updateSubmitState, so the pay button keeps its earlier state.
                    if (agentCategoryInfoBean == null) {
                        payLoading.setValue("");
                        return;
                    }

                    if ("200".equals(agentCategoryInfoBean.getCode())) {
                        accountName = agentCategoryInfoBean.getName();
                        uniqueCode = agentCategoryInfoBean.getUniqueCode();
                        payLoading.setValue(TextUtils.isEmpty(accountName) ? "" : accountName);
                        updateSubmitState();
                    } else {
                        payLoading.setValue(agentCategoryInfoBean.getMessage());
                    }

                } else {
                    payLoading.setValue("");
                }
            }
        });

        // Second observer of the same LiveData as onPayResult. It finishes the screen for every
        // value emitted there except 22001, which keeps the PIN dialog open for a retry.
        viewModel.getSizeLiveData().observe(this, size -> onFinished(size));
    }

    /**
     * Payment Result Callback
     */
    private void onPayResult(Integer result) {
        // A result of 0 closes the PIN dialog, shows the success toast and finishes; 22001 resets
        // the PIN dialog; any other value is left to onFinished.
        if (result == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            finish();
        } else if (result == 22001) {
            if (dialog != null) {
                dialog.reset();
            }
        }
    }

    /**
     * Start the credit line service
     */
    private void startOverdraft(String money) {
        // Reads the card currently selected in payMethodView and passes 10, the same request code
        // onActivityResult checks, so a successful loan can resume the payment.
        WalletCardInfo card = payMethodView.getSelectAccount().getCardInfo();
        pendingValue = money;
        OverdraftActivity.start(this, card, money, 10);
    }


    /**
     * Getting and Verifying Merchant Information
     */
    private void onMerchantInfoLoaded(MerchantInfo merchantInfo) {
        // For type -1, a non-null reply sets merchantName, which unblocks the pay button; a null
        // reply leaves the previous merchantName.
        if (merchantInfo != null) {
            // Update merchant name
            merchantName = merchantInfo.getMerchantName();
            // The "" concatenation turns a null merchant name into the text "null" for display.
            accountNameLoading.setValue("" + merchantInfo.getMerchantName());
        } else {
            accountNameLoading.setValue("");
        }
        updateSubmitState();
    }

    /**
     * Getting and verifying biller names
     */
    private void onBillerNameLoaded(BillerInfo billerInfo) {
        // Only a usable name stores serviceId; an empty name, a null reply or the literal "Biller
        // not found" clears it, which blocks payment for type -2.
        if (billerInfo != null) {
            if (TextUtils.isEmpty(billerInfo.getName())) {
                accountNameLoading.setValue("The server did not get the information");
                serviceId = "";
            } else {
                // Update biller names
                String billerName = billerInfo.getName();
                if (billerName.equals("Biller not found")) {
                    accountNameLoading.setValue(billerName);
                    serviceId = "";
                } else {
                    serviceId = billerInfo.getServiceId();
                    accountNameLoading.setValue(billerName);
                }
            }
        } else {
            accountNameLoading.setValue("The server did not get the information");
            serviceId = "";
        }
        updateSubmitState();
    }

    /**
     * Obtaining and verifying biller information
     */
    private void onBillerInformationLoaded(BillerInfo billerInfo) {
        // A non-empty information text becomes merchantName and is shown in the field that fits
        // the type (the info row for -2, the name row for 2); otherwise the field is cleared.
        if (billerInfo != null) {
            information = billerInfo.getInformation();
            if (!TextUtils.isEmpty(information)) {
                this.merchantName = information;
                if (billerType == -2) {
                    infoLoading.setValue(information);
                } else if (billerType == 2) {
                    accountNameLoading.setValue(information);
                }
                updateSubmitState();
                return;
            }
        } else {
            infoLoading.setValue("");
        }
        if (billerType == -2) {
            infoLoading.setValue("");
        } else if (billerType == 2) {
            accountNameLoading.setValue("");
        }
        updateSubmitState();
    }

    /**
     * Detect wallet status
     */
    private void onWalletStatusLoaded(WalletInfoModel walletInfoModel) {
        // Any status other than 1 shows a dialog whose both buttons finish this screen.
        if (walletInfoModel.getStatus() != 1) {
            showLinkCardDialog();
        }
    }

    /**
     * Getting and verifying qr code information
     */
    private void onQrInfoLoaded(FendanoMerchantPayQRInfo qrInfo) {
        // A null QR reply finishes the screen, since type -100 has no other way to get its
        // account.
        if (qrInfo == null) {
            finish();
            return;
        }
        accountEdit.setText(qrInfo.getPayNumber());
        accountNameLoading.setValue(qrInfo.getMerchantName());
        account = qrInfo.getPayNumber();
        String openId = qrInfo.getOpenPaymentId();
        // Loads only the cards bound to this QR's open payment id, so the payer can use only
        // those.
        WalletBindCardDao.getInstance().loadByOpenPaymentIds(cardList -> onOpenPaymentListLoaded(openId, cardList), new String[]{openId});
    }

    private void onOpenPaymentListLoaded(String openId, List cardList) {
        // No matching card means nothing to pay with, so the user is asked to link one, with the
        // name looked up from the card-info table.
        if (cardList == null || cardList.size() == 0) {
            String openName = WalletCardInfoDao.getInstance().getByOpenPaymentId(openId).getOpenPaymentName();
            showLinkFirstDialog(openId, openName);
        } else {
            payMethodView.setData(cardList);
        }
    }

    /**
     * Payment completion
     */
    private void onFinished(Integer number) {
        // Ends the screen for every result, null included, except 22001, which leaves the PIN
        // dialog open for a retry.
        if (number != null && number == 22001) {
            return;
        }
        finish();
    }

    /**
     * Save the entered account
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // save1 sends only the account; any other button (save2) also sends the second code
            // for type -2.
            if (v.getId() == R.id.save1) {
                SaveEditActivity.start(OtherAmountActivity.this, billerItem, accountEdit.getText().toString().trim());
            } else {
                SaveEditActivity.start(OtherAmountActivity.this, billerItem, accountEdit.getText().toString().trim(), accountNoEdit.getText().toString().trim());
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_pay) {
            // Type 0 and an empty value mark an ordinary payment; pay(1, pendingValue) from
            // onActivityResult is the credit-line retry.
            pay(0, "");
        } else if (v.getId() == R.id.rl_back) {
            finish();
        } else if (v.getId() == R.id.et_select_payment_type) {
            showPaymentTypePopup();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Re-checks the form after every edit so the pay button follows the input.
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };


    /**
     * Enables the pay button when the input is valid
     */
    private void updateSubmitState() {
        // Clickable is set together with enabled so a disabled button also ignores taps.
        boolean isEnabled = isInputValid();
        payText.setEnabled(isEnabled);
        payText.setClickable(isEnabled);
    }

    /**
     * Returns whether payment may go ahead; it also stores account, accountNumber, schoolRef and
     * amount, and enables the save buttons as a side effect.
     */
    private boolean isInputValid() {
        // This check comes first, so a missing required name returns before the save buttons are
        // touched.
        if (requireMerchantName && TextUtils.isEmpty(merchantName)) {
            return false;
        }
        // Both save buttons are turned off, and only the one for this type is turned back on once
        // the account (and for -2 the second code and serviceId) pass.
        setViewEnabled(saveButton1, false);
        setViewEnabled(saveButton2, false);
        // Types -100 and 11 skip the account check: -100 has its account filled by the QR reply
        // and 11 hides the field.
        if (billerType != -100 && billerType != 11) {
            account = accountEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                return false;
            }
        }

        // Type -2 needs the second code and a serviceId from a successful name lookup before save2
        // is enabled.
        if (billerType == -2) {
            accountNumber = accountNoEdit.getText().toString().trim();
            if (TextUtils.isEmpty(accountNumber)) {
                return false;
            }

            if (TextUtils.isEmpty(serviceId)) {
                return false;
            }

            setViewEnabled(saveButton2, true);
        } else {
            setViewEnabled(saveButton1, true);
        }

        // Types 7 and 8 need the agent lookup to have set uniqueCode and accountName, and both the
        // account and reference to be at least two characters.
        if (billerType == 7 || billerType == 8) {
            account = accountEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                return false;
            }
            if (TextUtils.isEmpty(uniqueCode)) {
                return false;
            }
            if (TextUtils.isEmpty(accountName)) {
                return false;
            }
            schoolRef = schoolRefEdit.getText().toString().trim();
            if (TextUtils.isEmpty(schoolRef)) {
                return false;
            }

            if (account.length() < 2) {
                return false;
            }
            if (schoolRef.length() < 2) {
                return false;
            }
        }
        // amount is stored even when invalid, because the dialogs and submitPayment read this
        // field.
        amount = amountEdit.getPriceText();
        float value = 0;
        // A text that does not parse leaves value at 0, so it counts as invalid; "12.50" passes
        // while "0" and "" fail.
        try {
            value = Float.parseFloat(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(value <= 0);
    }

    /**
     * Payment Method
     */
    private void pay(int type, String value) {
        // Without a selected card or its card info the payment stops with a failure toast and no
        // request is sent.
        WalletBindCard walletCard = payMethodView.getSelectAccount();

        if (walletCard == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }

        WalletCardInfo card = walletCard.getCardInfo();
        if (card == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        // pinFreePay of 1 asks only for a confirmation; any other value asks for a PIN or
        // fingerprint.
        if (card.getPinFreePay() == 1) {
            showConfirmDialog(walletCard, type, value);
        } else {
            showPinDialog(walletCard, type, value);
        }
    }

    /**
     * Transaction
     */
    private void submitPayment(WalletBindCard card, int authMethod, String pinValue, int type, String value) {
        // Sends the payment request that fits billerType; authMethod is 0 for confirm-only, 1 for
        // the fingerprint token and 2 for a typed PIN, and type and value are passed to the
        // merchant and bill calls.
        String billerCode = accountEdit.getText().toString().trim();
        // Type 2 has no case of its own and falls to default, so it pays with billerItem's account
        // as the first argument and the entered account as the second.
        switch (billerType) {
            //Merchant
            case -100:
            case -1:
            case 3:
                // The qrCode merchant id is sent only for type -1; -100 and 3 send "".
                String merchantId = "";
                if (billerType == -1) {
                    merchantId = qrCode;
                }

                // Type 3 always pays billerItem's own account; the other two pay the entered
                // account and cache it for the next visit.
                String kNumber = account;
                if (billerType == 3) {
                    kNumber = billerItem.getAccount();
                } else {
                    cacheHelper.setServiceCacheValue(countryCode, serviceIdValue, kNumber);
                }

                viewModel.submitMerchantPayment(merchantId, kNumber, card.getMobile(), card.getOpenPaymentId(),
                        amount, pinValue, authMethod, type, value);
                break;
            // Caches the pair as "account,accountNumber", the form that checkAutoLock splits on
            // the comma.
            case -2:
                viewModel.submitBillPayment(account, accountNumber, amount, authMethod, card.getMobile(), card.getOpenPaymentId(),
                        pinValue, serviceId, information, type, value);
                cacheHelper.setServiceCacheValue(countryCode, serviceIdValue, account + "," + accountNumber);
                break;
            // The school and church calls take a fixed 0 and do not receive type or value.
            case 7:
                viewModel.submitSchoolPayment(billerCode, accountName, amount, card.getMobile(), 0,
                        pinValue, uniqueCode, card.getOpenPaymentId(), schoolRef);
                break;
            case 8:
                // Reads the picker's text, which starts as "Offering" and changes only through the
                // popup.
                String paymentType = paymentTypeEdit.getText().toString().trim();
                viewModel.submitChurchPayment(billerCode, accountName, amount, card.getMobile(), 0,
                        pinValue, uniqueCode, card.getOpenPaymentId(), schoolRef, paymentType);
                break;
            // Types 10 and 11 send serviceIdValue from billerItem; type 11 sends no account.
            case 10:
                viewModel.payBill(card.getOpenPaymentId(), account, accountName, amount, billerType, card.getMobile(), serviceIdValue, pinValue);
                break;
            case 11:
                viewModel.payMerchant(card.getOpenPaymentId(), amount, billerType, card.getMobile(), serviceIdValue, pinValue);
                break;
            //biller Transaction.
            default:
                // Caches the entered account alone, matching the single-value prefill for type 2.
                viewModel.submitBillPayment(billerItem.getAccount(), account, amount, authMethod, card.getMobile(), card.getOpenPaymentId(),
                        pinValue, billerItem.getServiceId(), information, type, value);
                cacheHelper.setServiceCacheValue(countryCode, serviceIdValue, account);
                break;
        }
    }

    /**
     * Used when pinFreePay is 1: OK submits with auth method 0 and an empty PIN, Cancel only
     * closes.
     */
    private void showConfirmDialog(WalletBindCard card, int type, String value) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                submitPayment(card, 0, "", type, value);
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        // The dialog is built before showPayProcessing fills the amount and card details, and
        // shown last.
        Dialog dialog = confirmDialog.buildDialog();
        confirmDialog.showPayProcessing(StringUtils2.getString(R.string.wallet_tip_processing),
                amount, StringUtils2.getString(R.string.wallet_tip_ussd_pin), card.getCardInfo());

        dialog.show();
    }

    /**
     * Builds the PIN dialog from the stored amount, title and icon and keeps it in the dialog
     * field so payment results can reset or dismiss it.
     */
    private void showPinDialog(WalletBindCard card, final int type, String value) {
        PayDialog.PayDialogInfo payDialogInfo = new PayDialog.PayDialogInfo();
        payDialogInfo.setPrice(amount);
        payDialogInfo.setShowBalance(false);
        payDialogInfo.setPayee(title);
        payDialogInfo.setImageRes(iconRes);
        payDialogInfo.setImageUrl(imageUrl);
        payDialogInfo.setLabelColor(card.getCardInfo().getCurrencyColor());
        payDialogInfo.setCurrencyLabel(card.getCardInfo().getCurrencyName());
        dialog = new PayDialog(this, rootView, payDialogInfo, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog dialog) {
                //finger payment
                String password = WalletSp.getInstance().getFingerToken();
                // Fingerprint confirmation submits the stored finger token as the PIN with auth
                // method 1.
                submitPayment(card, 1, password, type, value);
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String pwd) {
                // A typed PIN is submitted with auth method 2.
                submitPayment(card, 2, pwd, type, value);
            }
        });
        dialog.show();
    }


    /**
     * Banks without a link require linking
     */
    private void showLinkFirstDialog(String openId, String openName) {
        // Asks the user to link a card for the given open payment id; the message names the
        // service when openName is non-empty.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));

        String content = TextUtils.isEmpty(openName)
                ? StringUtils2.getString(R.string.wallet_tip_please_link_first)
                : StringUtils2.getFormatString(R.string.wallet_tip_please_link_first_service, new Object[]{openName});
        confirmDialog.setContent(content);
        confirmDialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                // An empty id opens the general link flow; otherwise linking is limited to that
                // one id.
                if (TextUtils.isEmpty(openId)) {
                    V2BindSelectBankTypeActivity.startForget(OtherAmountActivity.this, false);
                } else {
                    V2BindSelectBankTypeActivity.startWithIds(OtherAmountActivity.this, new String[]{openId});
                }
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }

    /**
     * Shown when the wallet status is not 1; either button finishes this screen, and OK first
     * opens the linking flow.
     */
    private void showLinkCardDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));
        confirmDialog.setContent(StringUtils2.getString(R.string.wallet_tip_please_link_first));
        confirmDialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        // Touches outside are ignored, so the user must pick a button and the screen always
        // finishes.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                BindEcoCashDoneActivity.start(OtherAmountActivity.this);
                finish();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
                finish();
            }
        }).buildDialog().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If the loan was successfully taken out, continue payment
        if (10 == requestCode) {
            // Only RESULT_OK resumes; any other result leaves the form as it is.
            if (resultCode == Activity.RESULT_OK) {
                pay(1, pendingValue);
            }
        }
    }

    /**
     * Shows a fixed list of four church payment types anchored to the field; the choice goes into
     * the field, which submitPayment reads.
     */
    private void showPaymentTypePopup() {
        String[] items = {"Offering", "Tithes", "Building Fund", "Other"};

        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<>(this, R.layout.popup_list_item_layout, items));
        listPopupWindow.setAnchorView(paymentTypeEdit);
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field paymentType is also updated, though submitPayment reads the text from
                // paymentTypeEdit.
                paymentType = items[position];
                paymentTypeEdit.setText(paymentType);
                listPopupWindow.dismiss();
            }
        });

        listPopupWindow.show();
    }
}
