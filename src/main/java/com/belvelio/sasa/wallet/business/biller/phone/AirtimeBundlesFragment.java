/*
 * Lets the user pick a recharge bundle for a phone number and pay for it with a bound card, for
 * the biller given in the arguments. initView reads the biller and the extra strings, builds the
 * views, then loads cards filtered by the biller's country. When the first card has card info, the
 * view model is asked for bundles, which arrive through observeViewModel and fill the list.
 * Tapping a bundle or editing the phone runs updatePayButton, which re-reads the number into
 * phoneNumber. The pay click checks the account chosen in the pay-method view and, for pin-free
 * cards, opens a confirm dialog whose OK submits the order; a success event shows a toast and
 * closes the activity.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.AirtimeBundlesAdapter;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.WalletAirtimeBundlesCheckBean;
import com.belvelio.sasa.wallet.business.biller.save.SaveEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone rechared page for USSD
 *
 */

public class AirtimeBundlesFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {

    private EditText cardSelectInput;//select account button
    private EditText phoneInput;//phone number input
    private TextView saveButton;//save phone number button
    private AppCompatTextView payButton;//pay button
    private AppCompatTextView bundlesTipView;//not found data TextView
    private RecyclerView bundlesList;//bundles list
    private AirtimeBundlesAdapter bundlesAdapter;//bundles adapter
    /**
     * Set only inside isFormValid, so it holds the trimmed input as of the last updatePayButton
     * run; showPayDialog submits this value.
     */
    private String phoneNumber;//phone number
    private List<WalletBindCard> bindCards;//bind card list
    private BillerModel.BillerItem biller;//biller data
    private SelectPayMethodView payMethodView;
    private WalletAirtimeBundlesCheckBean.OptionBean selectedOption;//selected bundle data

    /**
     * Only the first element is read, in loadCardsAndPhone, where a non-empty value becomes the
     * default phone number.
     */
    private String[] extras;//带入的手机号码
    /**
     * mobile and countryCode are filled from the first card in onCardsLoaded and replaced when a
     * card is picked in showCardPopup.
     */
    private String mobile;//选择的手机号码
    private int countryCode;//selected country code  for mobile
    /**
     * Becomes true on the first bundle tap and is not reset in this class, so after that the
     * form's validity depends only on the phone field.
     */
    private boolean optionSelected = false;//whether a bundle option is selected

    /**
     * Stores the biller under "biller" and the strings under "ext"; initView reads them back with
     * the same keys.
     */
    public static AirtimeBundlesFragment newInstance(BillerModel.BillerItem item, String[] ext) {
        AirtimeBundlesFragment fragment = new AirtimeBundlesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("biller", item);
        bundle.putStringArray("ext", ext);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        // The arguments must be read before initViews and loadCardsAndPhone, since the country
        // filter and the default phone come from them.
        biller = (BillerModel.BillerItem) bundle.getSerializable("biller");
        extras = bundle.getStringArray("ext");
        initViews();
        loadCardsAndPhone();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_airtime_bundles;
    }

    private void initViews() {

        cardSelectInput = (EditText) findView(R.id.et_select_card_type);
        payMethodView = (SelectPayMethodView) findView(R.id.select_method_view);
        phoneInput = (EditText) findView(R.id.et_phone);
        saveButton = (TextView) findView(R.id.tv_save);
        payButton = (AppCompatTextView) findView(R.id.tv_pay);
        bundlesList = (RecyclerView) findView(R.id.rl_view);
        bundlesTipView = (AppCompatTextView) findView(R.id.tv_bundles_tip);
        cardSelectInput.setOnClickListener(this);
        payButton.setOnClickListener(this);
        findView(R.id.iv_contacts).setOnClickListener(this);

        // setOnClickListener above makes the view clickable again, so this call has to come after
        // it to keep pay disabled until updatePayButton finds a valid form.
        payButton.setClickable(false);


        // Starts as an empty list so showCardPopup has something to check before onCardsLoaded
        // replaces it.
        bindCards = new ArrayList<>();
        bundlesAdapter = new AirtimeBundlesAdapter(activity);
        bundlesList.setLayoutManager(new LinearLayoutManager(activity));
        bundlesList.setAdapter(bundlesAdapter);
        // A bundle tap stores the option and re-checks the form through onOptionSelected.
        bundlesAdapter.setListener((bean, position) -> onOptionSelected(bean, position));

        saveButton.setOnClickListener(view -> onSaveClick(view));

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus toggle the save button; text set from
                // code on an unfocused field leaves it unchanged, which is why loadCardsAndPhone
                // sets it itself.
                if (phoneInput.hasFocus()) {
                    setSaveEnabled(s.length() > 0);
                }
                // Runs on every change, including setText from code, so the default number and a
                // contact pick also refresh phoneNumber and the pay button.
                updatePayButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * select recharge package
     * @param bean bean
     * @param position position
     */
    private void onOptionSelected(WalletAirtimeBundlesCheckBean.OptionBean bean, int position) {
        // Kept for showPayDialog, which reads its amounts and price plan code.
        selectedOption = bean;
        optionSelected = true;
        updatePayButton();
    }

    /**
     * 保存号码联系人
     *
     */
    private void onSaveClick(View view) {
        SaveEditActivity.start(getActivity(), biller, phoneInput.getText().toString().trim());
    }


    /**
     * check is support for pay
     * @return true if a phone number is entered and a bundle is selected
     */
    private boolean isFormValid() {
        // Refreshes phoneNumber as a side effect, so every validity check also updates the number
        // later sent to the server; for example " 0771 " becomes "0771".
        phoneNumber = phoneInput.getText().toString().trim();
        return !TextUtils.isEmpty(phoneNumber) && optionSelected;
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * load bind cards and the default phone number
     */
    private void loadCardsAndPhone() {
        payMethodView.setShowCurrencyName(true);
        // The loaded list is handed to onCardsLoaded, and the bundle query only starts from there.
        WalletBindCardDao.getInstance().loadFilteredByCountry(bindCards -> onCardsLoaded(bindCards), biller==null?"":biller.getCountryCode());


        //default phone: passed-in extra, else the user's own mobile
        String tempMobile = "";
        // Example: extras {"0771"} gives "0771"; a null array, an empty array or an empty first
        // element fall back to the user's own mobile, turned into a String by concatenation.
        if(extras !=null && extras.length > 0 ) {
            if (!TextUtils.isEmpty(extras[0])) {
                tempMobile = extras[0];
            }
        }
        if(TextUtils.isEmpty(tempMobile)) {
            tempMobile = UserCookies.getUserInfo().getMobile()+"";
        }
        phoneInput.setText(tempMobile);
        // Set here because the TextWatcher does not touch the save button while the field lacks
        // focus.
        setSaveEnabled(tempMobile.length() > 0);

    }

    private void setSaveEnabled(boolean enable) {
        saveButton.setEnabled(enable);
        saveButton.setClickable(enable);
    }

    /**
     *
     * @param bindCards bind card list
     */
    private void onCardsLoaded(List bindCards) {
        // The old list is emptied and then replaced by the loaded one, which may be null;
        // payMethodView receives it either way.
        if (this.bindCards != null && this.bindCards.size() > 0) this.bindCards.clear();
        this.bindCards = bindCards;

        payMethodView.setData(this.bindCards);
        if(this.bindCards == null || this.bindCards.size() <= 0) return;
        // Only the first card is examined: if it has no card info, no bundle query is made and the
        // card field stays empty.
        WalletBindCard bindCard = this.bindCards.get(0);
        WalletCardInfo cardInfo = bindCard.getCardInfo();
        if(cardInfo == null) return;
        if(this.bindCards != null && this.bindCards.size() > 0 ) {
            if (cardInfo != null) {
                mobile=bindCard.getMobile();
                countryCode=cardInfo.getCountryCode();
                cardSelectInput.setText(cardInfo.getCountryCode()+bindCard.getMobile());
                // Bundles are queried by the biller's country code, not the card's; the answer
                // reaches showBundles through observeViewModel.
                viewModel.checkAirtimeBundles(biller.getCountryCode());
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Dispatches by view id to the three click listeners registered in initViews.
        if (view.getId() == R.id.et_select_card_type) {
            showCardPopup();
        }else if (view.getId() == R.id.iv_contacts) {
            openContacts();
        }else if (view.getId() == R.id.tv_pay) {
            onPayClick();
        }
    }

    private void openContacts() {
        RouteNavigator.toMobileContacts(true);
    }

    /**
     * The colour and clickability both follow isFormValid: a non-empty trimmed phone plus a tapped
     * bundle.
     */
    private void updatePayButton() {
        if(isFormValid()) {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_main));
            payButton.setClickable(true);
        } else {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
            payButton.setClickable(false);
        }
    }

    /**
     * observe MVVM model data change
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        //query success data
        viewModel.getAirtimeBundlesCheckResult().observe(this, bundlesBean -> showBundles(bundlesBean));

        // Any emission counts as success; onRechargeSuccess does not read the value.
        viewModel.getSizeLiveData().observe(this, type -> onRechargeSuccess(type));

        //phone number picked from contacts
        LiveBus.get().with(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_SUCCESS, String.class)
                .observeEvent(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // The event payload is cast to String; a non-empty number is put in the
                        // field, and the TextWatcher then updates phoneNumber and the pay button.
                        onPhoneSelected((String) o);
                    }

                    public void onPhoneSelected(@Nullable String mobile) {
                        if(TextUtils.isEmpty(mobile)) return;
                        phoneInput.setText(mobile);
                    }
                });
    }

    /**
     * recharge package query result data display
     * @param data data
     */
    private void showBundles(List data) {
        // A null result shows the tip and leaves the earlier list in the adapter; any non-null
        // result, even an empty one, hides the tip.
        if(data != null) {
            bundlesAdapter.setData(data);
            bundlesTipView.setVisibility(View.GONE);
        } else {
            bundlesTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @param o resuilt for server
     */
    private void onRechargeSuccess(Integer o) {
        // Finishes the hosting activity, so the page closes right after the toast.
        ToastUtil.showCustomToastRes(R.string.common_tip_sus);
        getActivity().finish();
    }

    /**
     * show bind mobile by card
     */
    private void showCardPopup() {
        if (bindCards == null || bindCards.size() <= 0) return;

        // typeDatas is indexed like bindCards, so a popup position maps straight back to the same
        // card. A card without card info gets an empty label.
        String[] typeDatas = new String[bindCards.size()];
        for(int i=0;i<bindCards.size();i++){
            WalletCardInfo cardInfo =bindCards.get(i).getCardInfo();
            if(cardInfo==null){
                typeDatas[i] = "";
                continue;
            }
            // The label is the country code followed by the mobile, for example 27 and "821" give
            // "27821".
            typeDatas[i] = cardInfo.getCountryCode()+bindCards.get(i).getMobile();
        }

        ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.popup_list_item_layout, typeDatas);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(cardSelectInput);
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a card without info only closes the popup and keeps the earlier
                // selection.
                WalletCardInfo cardInfo = bindCards.get(position).getCardInfo();
                if (cardInfo == null) {
                    listPopupWindow.dismiss();
                    return;
                }
                // Updates the field, country code and mobile; unlike onCardsLoaded, no new bundle
                // query is made here.
                cardSelectInput.setText(typeDatas[position]);
                countryCode=cardInfo.getCountryCode();
                mobile=bindCards.get(position).getMobile();
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * get selected bundle data and check input
     */
    private void onPayClick() {
        // The paying account comes from the pay-method view, not from the card picked in the
        // popup; without an account or its card info a failure toast is shown.
        WalletBindCard bindCard = payMethodView.getSelectAccount();
        if (bindCard == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        WalletCardInfo cardInfo = bindCard.getCardInfo();
        if(cardInfo == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        // Only a pin-free flag of 1 leads to the dialog; any other value returns with no further
        // action.
        if (cardInfo.getPinFreePay() == 1) {
            showPayDialog(bindCard);
        }
    }

    /**
     * the pay dialog
     * @param bindCard select bind card
     */
    private void showPayDialog(WalletBindCard bindCard){
        String amount = null;
        // Amount shown in the dialog: for a ZWL card, or when the option has no USD amount, the
        // plain amount; for a USD card when a USD amount exists, the USD amount.
        if(!TextUtils.equals(bindCard.getCardInfo().getCurrencyName(), "ZWL")
                && !StringUtils2.isEmpty(selectedOption.getAmountUsd())
                && !TextUtils.equals(selectedOption.getAmountUsd(), "")) {
            if(TextUtils.equals(bindCard.getCardInfo().getCurrencyName(), "USD")) {
                amount = selectedOption.getAmountUsd();
            }
        } else {
            amount = selectedOption.getAmount();
        }

        ConfirmDialog appCompatDialog = new ConfirmDialog(getActivity());
        appCompatDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        appCompatDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        appCompatDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                // The order carries the chosen account's payment id and mobile, the number held in
                // phoneNumber, and the option's price plan code and plain amount.
                viewModel.submitAirtimeBundles(
                        bindCard.getOpenPaymentId(),
                        bindCard.getMobile(),
                        phoneNumber,
                        selectedOption.getPricePlanCode(),
                        selectedOption.getAmount(),
                        "");
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });

        // The dialog is built first, then filled with the processing text, the amount, the USSD
        // PIN hint and the card info, and only then shown.
        Dialog dialog = appCompatDialog.buildDialog();
        appCompatDialog.showPayProcessing(StringUtils2.getString(R.string.wallet_tip_processing), amount,
                StringUtils2.getString(R.string.wallet_tip_ussd_pin), bindCard.getCardInfo());
        dialog.show();
    }
}
