/*
 * Lets the user pick one locally stored card, out of those matching the "ids" extra, and hands it
 * to BindEcoCashInputActivity. Before the list is shown, the wallet status is checked. If
 * AppConfig.walletStatus is 0, the layout is hidden and wallet info is fetched, and onStatusLoaded
 * stores the new status and re-runs checkBindStatus. A non-zero status launches PasswordActivity
 * with request code 10, and onActivityResult then either binds the only card directly or reveals
 * the list.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.SelectBankAdapter;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BindSelectBankTypeActivity extends WalletBaseActivity<BindEcoCashViewModel> {
    private RecyclerView recyclerView;
    private SelectBankAdapter adapter;
    private List<WalletCardInfo> cards = new ArrayList<>();
    private View rootLayout;
    private String[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_select_bank_type);
        setTitleText(StringUtils2.getString(R.string.wallet_txt_bind));
        titleBar2.init();
        ids = getIntent().getStringArrayExtra("ids");
        checkAutoLock();
    }


    private void checkAutoLock() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rootLayout = findViewById(R.id.ll_root);
        findViewById(R.id.tv_next).setOnClickListener(this::onNextClicked);

        // The cards are added below whichever branch runs, because checkBindStatus looks cards up
        // through the view model rather than through this list.
        if (AppConfig.walletStatus == 0) {
            rootLayout.setVisibility(View.GONE);
            viewModel.fetchWalletInfo();
        } else {
            checkBindStatus();
        }

        cards.addAll(viewModel.getLocalCards(ids));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new SelectBankAdapter(this, cards));
    }

    private void onNextClicked(View view) {
        // An empty list makes the Next button do nothing; otherwise the adapter's selected
        // position indexes into cards.
        if (cards.size() > 0) {
            BindEcoCashInputActivity.start(BindSelectBankTypeActivity.this, cards.get(adapter.getSelectedPosition()), "", Boolean.valueOf(false));
            finish();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getWalletInfoLiveData().observe(this, this::onStatusLoaded);
    }

    private void onStatusLoaded(WalletInfoModel walletInfoModel) {
        AppConfig.walletStatus = walletInfoModel.getStatus();
        checkBindStatus();
    }

    private void checkBindStatus() {
        if (AppConfig.walletStatus != 0) {
            // Request code 10 must match the check in onActivityResult, which handles the password
            // screen's result.
            PasswordActivity.startForResultWithType(this, 6, 10);
        } else {
            if (ids != null && ids.length == 1) {
                bindSingleCard();
            } else {
                rootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed password step closes this screen instead of showing an unverified
        // list.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (ids != null && ids.length == 1) {
                    bindSingleCard();
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Called only when ids holds exactly one entry, so ids[0] exists. A missing local card shows
     * an error toast instead of opening the input screen.
     */
    private void bindSingleCard() {
        WalletCardInfo walletCardInfo = viewModel.getLocalCard(ids[0]);
        if (walletCardInfo != null) {
            BindEcoCashInputActivity.start(BindSelectBankTypeActivity.this, walletCardInfo, "", Boolean.valueOf(false));
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            finish();
        }
        finish();
    }
}
