/*
 * Lets the user cash out money from a bound wallet card to an agent identified by a code. The card
 * arrives in the launching intent. When the agent code field loses focus, the view model looks the
 * agent up. The observed result fills agentName and uniqueCode and shows either the agent's name
 * or the error message. Each change to the amount, the code or the lookup result reruns
 * updateSubmitState, which enables pay only when all of them are valid. Pay opens a confirm dialog
 * whose OK submits the cash out, and a successful response closes the screen.
 */
package com.belvelio.sasa.wallet.business.biller.cashout;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.common.view.SelectPayMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.AgentCategoryInfoBean;
import com.belvelio.sasa.wallet.view.WalletBillerLoadingView;

import java.util.ArrayList;
import java.util.List;

public class CashOutActivity extends WalletBaseActivity<CashOutViewModel> {
    private TextView payButton;
    private WalletBillerLoadingView loadingView;
    private SelectPayMethodView payMethodView;
    private WalletBindCard bindCard;
    private PriceEditText amountInput;
    private EditText agentCodeInput;
    /**
     * Refreshed from the code field only by an updateSubmitState call that gets past the amount
     * check, and sent as it stands when the confirm dialog's OK is pressed.
     */
    private String agentCode;
    /**
     * Filled only by a lookup answered with code "200", and cleared when the code is edited or the
     * lookup fails; updateSubmitState needs both this and uniqueCode non-empty.
     */
    private String agentName;
    private String uniqueCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        // The card comes from the "WalletBindCard" extra and may be absent; initViews, the agent
        // lookup and the pay click check it for null before use.
        this.bindCard = (WalletBindCard) getIntent().getSerializableExtra("WalletBindCard");
        setupToolbar();
        // initViews must run before checkAutoLock, which attaches listeners to the views it looks
        // up; bindCard is read first because initViews uses it.
        initViews();
        checkAutoLock();
    }

    private void checkAutoLock() {
        agentCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs when the field loses focus rather than on each keystroke, and
                // only when a code is typed and a card exists, since the request needs the card's
                // openPaymentId; 18 is sent as the agent category type.
                if (!hasFocus) {
                    String code = agentCodeInput.getText().toString();
                    if (!TextUtils.isEmpty(code) && bindCard != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                        viewModel.fetchAgentInfo(code, bindCard.getOpenPaymentId(), 18);
                    }
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a card whose pinFreePay is 1 opens the confirm dialog; with any other card,
                // or no card, the click does nothing.
                if (bindCard != null && bindCard.getCardInfo() != null
                        && bindCard.getCardInfo().getPinFreePay() == 1) {
                    confirmCashOut(bindCard);
                }
            }
        });

        agentCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the code drops the previous lookup, so pay stays disabled until the
                // field loses focus again and the new code is looked up.
                agentName = "";
                uniqueCode = "";
                updateSubmitState();
            }
        });

        amountInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateSubmitState();
                    }
                }
        );
    }

    /**
     * Enables pay only when the amount is non-empty and parses to more than zero, the code is
     * non-empty, and the last lookup set both agentName and uniqueCode. For example, "0" disables
     * pay, while "12.5" with a looked-up agent enables it. Any failed check disables the button
     * and returns at once.
     */
    private void updateSubmitState() {
        String amountText = amountInput.getPriceText();
        if (TextUtils.isEmpty(amountText)) {
            payButton.setEnabled(false);
            return;
        }
        agentCode = agentCodeInput.getText().toString();
        if (TextUtils.isEmpty(agentCode)) {
            payButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(agentName)) {
            payButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(uniqueCode)) {
            payButton.setEnabled(false);
            return;
        }
        // A parse failure such as "abc" is swallowed and leaves amount at 0, so the check below
        // disables pay instead of throwing.
        float amount = 0;
        try {
            amount = Float.valueOf(amountText);
        } catch (Exception ignore) {

        }
        if (amount <= 0) {
            payButton.setEnabled(false);
            return;
        }
        payButton.setEnabled(true);
    }


    /**
     * Builds the dialog, fills it with the processing tip, the amount, the PIN tip and the card
     * info, then shows it. OK sends the cash out with the current agentCode, agentName, amount and
     * uniqueCode plus the card's mobile and openPaymentId, using type 0 and an empty password.
     * Cancel only dismisses.
     */
    private void confirmCashOut(WalletBindCard bindCard) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dlg) {
                dlg.dismiss();
                viewModel.submitCashOut(agentCode, agentName, amountInput.getPriceText(), bindCard.getMobile(), 0, "", uniqueCode, bindCard.getOpenPaymentId());
            }

            @Override
            public void onCancelClick(ConfirmDialog dlg) {
                dlg.dismiss();
            }
        });
        Dialog confirmDlg = dialog.buildDialog();
        dialog.showPayProcessing(
                StringUtils2.getString(R.string.wallet_tip_processing), amountInput.getPriceText(), StringUtils2.getString(R.string.wallet_tip_ussd_pin), bindCard.getCardInfo());
        confirmDlg.show();
    }

    /**
     * The bound card becomes the single entry of the pay method list; with no card the list is
     * never set.
     */
    private void initViews() {
        payButton = findViewById(R.id.tv_pay);
        loadingView = findViewById(R.id.load_info);
        payMethodView = findViewById(R.id.select_method_view);
        payMethodView.setShowCurrencyName(true);
        amountInput = findViewById(R.id.et_amount);
        if (bindCard != null) {
            List<WalletBindCard> list = new ArrayList<>();
            list.add(bindCard);
            payMethodView.setData(list);
        }
        agentCodeInput = findViewById(R.id.ed_agent_code);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A bean with code "200" stores the agent name and uniqueCode and shows the name. Any
        // other code clears both and shows the server message. A null bean, which the view model
        // posts for a failed response, shows an empty value. Each path ends in updateSubmitState
        // so the pay button follows the result.
        viewModel.getAgentInfoLiveData().observe(this, new Observer<AgentCategoryInfoBean>() {
            @Override
            public void onChanged(AgentCategoryInfoBean bean) {
                handleAgentCategory(bean);
            }

            public void handleAgentCategory(AgentCategoryInfoBean bean) {
                if (bean != null) {
                    String code = bean.getCode();
                    if (!TextUtils.isEmpty(code) && "200".equals(code)) {
                        String name = bean.getName();
                        if (name == null) name = "";
                        agentName = name;
                        uniqueCode = bean.getUniqueCode();
                        loadingView.setValue(name);
                    } else {
                        String msg = bean.getMessage();
                        if (msg == null) {
                            msg = "";
                        }
                        agentName = "";
                        uniqueCode = "";
                        loadingView.setValue(msg);
                    }
                } else {
                    loadingView.setValue("");
                }
                updateSubmitState();
            }
        });

        // The response message is toasted whatever the outcome; only a successful response closes
        // the screen.
        viewModel.getCashOutLiveData().observe(this, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp baseResp) {
                handleCashOutResult(baseResp);
            }

            public void handleCashOutResult(BaseResp baseResp) {
                ToastUtil.showCustomToastText(baseResp.getMsg());
                if (baseResp.isOk()) {
                    finish();
                }
            }
        });
    }

    private void setupToolbar() {
        initStatusBar();
        setTitleText(StringUtils2.getString(R.string.wallet_txt_cash_out_title));
        titleBar2.applyDefaultStyle();
        // 8 is View.GONE, so the title bar's bottom line is hidden and takes no space.
        titleBar2.setBottomLineVisibility(8);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
