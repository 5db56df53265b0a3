/*
 * Forgot-payment-password screen. It greets the user with the avatar and nickname from UserCookies
 * and asks the view model for the bound cards. When the cards arrive, it either lists them and
 * hides the re-verify action, or shows a rebind tip and keeps that action. Re-verify opens a
 * confirm dialog that leads to the bank-binding flow in forget mode.
 */
package com.belvelio.sasa.wallet.business.password;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.SelectBankAdapter;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;

import java.util.List;

public class ForgotPasswordActivity extends WalletBaseActivity<PasswordViewModel> {
    
    private CircleImageView avatarView;
    private TextView nicknameText;
    private TextView tipText;
    private RecyclerView bankList;
    private TextView reVerifyText;
    private SelectBankAdapter bankAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already false when the base class's onCreate
        // runs.
        lockEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // initView runs first, so the fields that showBankList writes to are assigned before any
        // card list is requested.
        initView();
        checkAutoLock();
    }

    private void checkAutoLock() {
        // Only starts loading the cards. The list comes back through getBindCards, which
        // observeViewModel routes to showBankList.
        viewModel.loadBindCards();
    }

    private void initView() {
        avatarView = (CircleImageView) findViewById(R.id.civ_img);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        bankList = (RecyclerView) findViewById(R.id.recyclerView);
        reVerifyText = (TextView) findViewById(R.id.tv_re_verify);

        // Clicks go to onClick, which dispatches on clickedViewId after super.onClick.
        reVerifyText.setOnClickListener(this);
        
        titleBar2 = findViewById(R.id.titleBar);
        tipText = (TextView) findViewById(R.id.tv_tip);
        titleBar2.setTitleText(StringUtils2.getString(R.string.wallet_forget_pwd));
        titleBar2.setLeftText("").setOnClickListener(this);
        ImageUtils.loadAvatar(avatarView, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
        nicknameText.setText("Hi," + UserCookies.getUserInfo().getNickname());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getEcoCashAccount().observe(this, account -> onAccountLoaded(account));
        viewModel.getBindCards().observe(this, cards -> showBankList(cards));
    }

    private static void onAccountLoaded(EcoCashAccountModel account) {

    }

    /**
     * A null or empty list shows the rebind tip, hides the list and leaves re-verify visible.
     * Otherwise it shows the second tip, hides re-verify and builds a new adapter on every
     * emission.
     */
    private void showBankList(List cards) {
        if (cards == null || cards.size() < 1) {
            tipText.setText(StringUtils2.getString(R.string.wallet_forget_rebind_tip));
            bankList.setVisibility(View.GONE);
        } else {
            tipText.setText(StringUtils2.getString(R.string.wallet_forget_rebind_tip2));
            reVerifyText.setVisibility(View.GONE);
            bankList.setLayoutManager(new LinearLayoutManager(this));
            bankList.setAdapter(bankAdapter = new SelectBankAdapter(this, cards));
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.tv_re_verify) {
            showResetDialog();
            
        } else if (clickedViewId == R.id.titleLeftTv) {
            this.finish();
        }
    }

    /**
     * Both buttons dismiss the dialog and finish this screen. OK first starts
     * V2BindSelectBankTypeActivity with the forget flag true, while cancel just leaves.
     */
    private void showResetDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(StringUtils2.getString(R.string.common_tip));
        dialog.setContent((CharSequence) StringUtils2.getString(R.string.wallet_password_forgot_reset_tip1));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                V2BindSelectBankTypeActivity.startForget(ForgotPasswordActivity.this, true);
                ForgotPasswordActivity.this.finish();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
                ForgotPasswordActivity.this.finish();
            }
        });
        dialog.buildDialog().show();
    }
}
