/*
 * Lets the user buy air time for a phone number, choosing a preset amount from a grid or typing a
 * custom one, and pays with a bound card. newInstance packs the biller and optional extras;
 * initData reads them back, wires the views, prefills the number, and asks the view model for the
 * amount list and the card store for cards of the biller's country. The shared selectedIndex field
 * ties the grid, the custom button and the pay button together, and one text watcher re-checks the
 * input after every edit. Pay goes to a confirm dialog or a PIN dialog based on the card's
 * pin-free flag, and the view model's result code closes or resets the dialog.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.NoScrollGridView;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.RechargeBean;
import com.belvelio.sasa.wallet.business.biller.save.SaveEditActivity;

import java.util.ArrayList;
import java.util.List;

public class AirTimeRechargeFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {
    private NoScrollGridView gridView;
    private GridAdapter adapter;
    private List<RechargeBean> rechargeList = new ArrayList<>();
    /**
     * Selection sentinel: -100 means nothing is chosen yet, so pay stays disabled. -1 means the
     * custom amount, and 0 or more is an index into rechargeList.
     */
    private int selectedIndex = -100;
    private TextView payButton;
    private EditText phoneInput;
    private String phoneNumber;
    private PriceEditText customPriceInput;
    /**
     * Only the PIN dialog is kept in a field, so handleRechargeResult can dismiss or reset it. The
     * confirm dialog stays local to showConfirmDialog.
     */
    private PayDialog dialog;
    private View rootView;
    private TextView saveButton;
    private SelectPayMethodView payMethodView;
    private TextView customView;
    private BillerModel.BillerItem biller;
    /**
     * Set in onClick just before submitRecharge, from the custom input or the selected preset, and
     * sent to the view model by both dialogs.
     */
    private String amount;
    private String[] extras;

    /**
     * Extras are varargs, so a caller passing none stores an empty array. loadInitialData uses the
     * first element, if non-empty, as the number to prefill.
     */
    public static AirTimeRechargeFragment newInstance(BillerModel.BillerItem billerCategory, String... extras) {
        AirTimeRechargeFragment fragment = new AirTimeRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("biller", billerCategory);
        bundle.putStringArray("ext", extras);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_air_time;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The keys "biller" and "ext" match the ones newInstance puts in the bundle.
        biller = (BillerModel.BillerItem) savedInstanceState.getSerializable("biller");
        extras = savedInstanceState.getStringArray("ext");
        // Views must be bound before loadInitialData, which writes to phoneInput and
        // payMethodView.
        initViews();
        loadInitialData();
    }
    
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    private void initViews() {
        phoneInput = (EditText) findView(R.id.et_phone);
        customPriceInput = (PriceEditText) findView(R.id.et_custom);
        customView = (TextView) findView(R.id.tv_custom);
        payButton = (TextView) findView(R.id.tv_pay);
        rootView = findView(R.id.ll_root);
        saveButton = (TextView) findView(R.id.tv_save);
        payMethodView = (SelectPayMethodView) findView(R.id.select_method_view);
        payButton.setOnClickListener(this);
        findView(R.id.iv_contacts).setOnClickListener(this);
        customView.setOnClickListener(this);
        gridView = (NoScrollGridView) findView(R.id.gridView);
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(adapter = new GridAdapter());
        // Pay starts disabled because selectedIndex starts at -100; refreshPayButton enables it
        // once the input is valid.
        payButton.setClickable(false);
        // The same watcher serves both inputs, so typing in either one re-runs the validity check.
        customPriceInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        saveButton.setOnClickListener(v -> saveBiller(v));
    }

    private void saveBiller(View v) {
        SaveEditActivity.start(getActivity(), biller, phoneInput.getText().toString().trim());
    }

    public void loadInitialData() {
        String number = "";
        // The prefilled number comes from the first extra if it is non-empty, and otherwise from
        // the logged-in user's mobile.
        if (extras != null && extras.length > 0) {
            if (!TextUtils.isEmpty(extras[0])) {
                number = extras[0];
            }
        }

        if (TextUtils.isEmpty(number)) {
            number = UserCookies.getUserInfo().getMobile() + "";
        }
        phoneInput.setText(number);
        // Save is enabled only when a number was prefilled.
        setSaveEnabled(number.length() > 0);
        // Both the amount list and the card list are filtered by the biller's country code, or by
        // an empty code when no biller is set.
        viewModel.loadRechargeList(1, null != biller ? biller.getCountryCode() : "");
        payMethodView.setShowCurrencyName(true);
        // Cards arrive through a callback and fill the payment method selector.
        WalletBindCardDao.getInstance().loadFilteredByCountry(result -> setPayMethodData(result), null != biller ? biller.getCountryCode() : "");
    }

    private void setPayMethodData(List<WalletBindCard> result) {
        payMethodView.setData(result);
    }

    private void setSaveEnabled(boolean isEnable) {
        saveButton.setEnabled(isEnable);
        saveButton.setClickable(isEnable);
    }

    /**
     * Save state follows only the phone field, because the check requires phoneInput to have
     * focus. Typing a custom price, or a number set by code while another view has focus, leaves
     * save unchanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (phoneInput.hasFocus()) {
                setSaveEnabled(s.length() > 0);
            }
            // The pay button is re-evaluated after every edit in either field.
            refreshPayButton();
        }
    };

    /**
     * Background colour and clickability change together, so the button looks disabled whenever it
     * can't be tapped.
     */
    private void refreshPayButton() {
        if (isInputValid()) {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_main));
            payButton.setClickable(true);
        } else {
            payButton.setBackgroundColor(getResources().getColor(R.color.color_line_dark));
            payButton.setClickable(false);
        }
    }

    /**
     * Input is valid when an option is selected, the trimmed phone number is not blank, and, for
     * the custom option, the price parses to more than zero. For example, a custom "0.00" parses
     * to 0 and fails, and "abc" fails to parse, stays 0 and fails. A preset passes with any
     * non-blank number.
     */
    private boolean isInputValid() {

        if (selectedIndex == -100) {
            return false;
        }

        // This also caches the trimmed number in phoneNumber, which the dialogs later submit.
        // Because the watcher runs this after each edit, phoneNumber reflects the latest text.
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (selectedIndex == -1) {
            final String price = customPriceInput.getPriceText();
            if (TextUtils.isEmpty(price)) {
                return false;
            }
            float priceFloat = 0;
            try {
                priceFloat = Float.valueOf(price);
            } catch (Exception e) {
                // an unparsable price counts as zero
            }
            if (priceFloat <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_contacts) {
            openContactPicker();

        } else if (i == R.id.tv_pay) {
            // For the custom option, the typed price becomes amount; if it is empty, a tip is
            // shown instead of paying.
            if (selectedIndex == -1) {
                final String price = customPriceInput.getPriceText();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showCustomToastRes(R.string.wallet_tip_air_time_empty);
                } else {
                    amount = price;
                    submitRecharge();
                }
                return;
            }
            // For a preset, amount is the selected bean's amount string.
            amount = rechargeList.get(selectedIndex).getAmount();
            submitRecharge();

        } else if (i == R.id.tv_custom) {
            // Choosing custom clears the grid highlight: after notifyDataSetChanged no position
            // equals -1, so every cell redraws unselected.
            selectedIndex = -1;
            setCustomSelected(true);
            refreshPayButton();
            adapter.notifyDataSetChanged();
        }
    }

    private void setCustomSelected(boolean isSelected) {
        customView.setBackground(getResources().getDrawable(isSelected ? R.drawable.bg_corner_solid_green : R.drawable.bg_corner_stroke_green));
        customView.setTextColor(getResources().getColor(isSelected ? R.color.white : R.color.color_main));
        customPriceInput.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each emitted list replaces the contents of rechargeList.
        viewModel.getRechargeList().observe(this, this::updateRechargeList);
        // A contact picked through openContactPicker arrives on this bus key, and empty numbers
        // are ignored. Setting the text fires the watcher, which re-checks pay.
        LiveBus.getInstance().with(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_SUCCESS, String.class).observeEvent(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String number) {
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                phoneInput.setText(number);
            }
        });

        // Result codes from the view model's submitRecharge arrive here.
        viewModel.getSizeLiveData().observe(this, errorCode -> handleRechargeResult(errorCode));

    }

    /**
     * A null list keeps the current items. Clearing and refilling keeps the same list object that
     * the adapter reads.
     */
    private void updateRechargeList(List<RechargeBean> rechargeBeans) {
        if (null == rechargeBeans) {
            return;
        }
        rechargeList.clear();
        rechargeList.addAll(rechargeBeans);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Code 0 dismisses the PIN dialog if there is one, shows a success toast and closes the
     * activity. Code 22001 resets the PIN dialog and keeps it open. Any other code does nothing
     * here.
     */
    private void handleRechargeResult(Integer errorCode) {
        if (errorCode == 0) {
            if (dialog != null) dialog.dismiss();
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
            getActivity().finish();
        } else if (errorCode == 22001) {
            if (dialog != null) dialog.reset();
        }

    }

    /**
     * The adapter reads rechargeList and selectedIndex straight from the fragment. Highlighting is
     * worked out at bind time, so any change to the selection needs notifyDataSetChanged.
     */
    private class GridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return rechargeList.size();
        }

        @Override
        public Object getItem(int position) {
            return rechargeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            // On first bind the adapter inflates the cell and tags it with a holder. Recycled
            // views reuse the tagged holder instead of looking up their children again.
            if (null == convertView) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_air_time_grid_item, null);
                holder.priceView = convertView.findViewById(R.id.tv_price);
                holder.itemLayout = convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            RechargeBean model = rechargeList.get(position);
            holder.priceView.setText(model.getAmount());
            holder.itemLayout.setBackground(getResources().getDrawable((position == selectedIndex ? R.drawable.bg_corner_solid_green : R.drawable.bg_corner_stroke_green)));
            holder.priceView.setTextColor(getResources().getColor((position == selectedIndex ? R.color.white : R.color.color_main)));
            // The listener is set again on every bind because a recycled view may have belonged to
            // another position.
            convertView.setOnClickListener(v -> onItemClick(position, v));
            return convertView;
        }

        /**
         * Picking a preset deselects the custom button, hides its input, and then re-checks pay.
         */
        private void onItemClick(int position, View v) {
            selectedIndex = position;
            adapter.notifyDataSetChanged();
            setCustomSelected(false);
            refreshPayButton();
        }

    }

    private static final class GridItemHolder {
        TextView priceView;
        LinearLayout itemLayout;
    }

    private void openContactPicker() {
        RouteNavigator.toMobileContacts(true);
    }

    /**
     * With no selected card, or a card without card info, the user sees a failure toast and no
     * dialog opens. A pin-free flag of 1 opens the confirm dialog; any other value opens the PIN
     * dialog.
     */
    private void submitRecharge() {
        WalletBindCard card = payMethodView.getSelectAccount();
        if (card == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        WalletCardInfo cardInfo = card.getCardInfo();
        if (cardInfo == null) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        if (cardInfo.getPinFreePay() == 1) {
            showConfirmDialog(card);
        } else {
            showPinDialog(card);
        }
    }

    /**
     * The displayed price has three cases. For a preset with a non-empty USD amount on a non-ZWL
     * card, it shows the USD amount only if the card currency is "USD"; any other currency leaves
     * it null. In every other case it shows amount. Example: a preset with amountUsd "5" on a USD
     * card shows "5", and on a ZWL card shows amount. Whatever is displayed, the dialogs always
     * submit amount.
     */
    private void showConfirmDialog(WalletBindCard card) {
        String price = null;
        //如果非ZWL 还得区分美元
        if (selectedIndex >= 0 && !TextUtils.equals(card.getCardInfo().getCurrencyName(), "ZWL") && !StringUtils2.isEmpty(rechargeList.get(selectedIndex).getAmountUsd()) && !TextUtils.equals(rechargeList.get(selectedIndex).getAmountUsd(), "")) {
            if (TextUtils.equals(card.getCardInfo().getCurrencyName(), "USD")) {
                price = rechargeList.get(selectedIndex).getAmountUsd();
            }
        }else{
            price = amount;
        }
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                // The confirm path submits mode 0 with an empty credential string.
                viewModel.submitRecharge(phoneNumber, amount, card.getMobile(),0, card.getOpenPaymentId(), "");
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        // The dialog is built first, then filled through showPayProcessing, and only then shown.
        Dialog dialog1 = dialog.buildDialog();
        dialog.showPayProcessing(StringUtils2.getString(R.string.wallet_tip_processing), price, StringUtils2.getString(R.string.wallet_tip_ussd_pin), card.getCardInfo());
        dialog1.show();
    }

    private void showPinDialog(WalletBindCard card) {
        PayDialog.PayDialogInfo dialogInfo = new PayDialog.PayDialogInfo();
        dialogInfo.setPrice(amount);
        dialogInfo.setShowBalance(false);
        dialogInfo.setPayee(StringUtils2.getString(R.string.wallet_recharge_phone));
        dialogInfo.setImageRes(R.drawable.wallet_icon_index_item_airtime);
        dialogInfo.setLabelColor(card.getCardInfo().getCurrencyColor());
        dialogInfo.setCurrencyLabel(card.getCardInfo().getCurrencyName());
        // The dialog is stored in the field so handleRechargeResult can dismiss it on success or
        // reset it on code 22001.
        dialog = new PayDialog(getActivity(), rootView, dialogInfo, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog dialog) {
                // onConfirm submits mode 1 with the stored finger token, and onPasswordEntered
                // submits mode 2 with the entered password. Both send the phoneNumber cached by
                // the last validity check.
                viewModel.submitRecharge(phoneNumber, amount, card.getMobile(), 1,card.getOpenPaymentId(), WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String password) {
                viewModel.submitRecharge(phoneNumber, amount, card.getMobile(), 2,card.getOpenPaymentId(), password);
            }
        });
        dialog.show();
    }
}
