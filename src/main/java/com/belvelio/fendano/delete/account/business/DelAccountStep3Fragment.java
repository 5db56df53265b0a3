/*
 * Third delete-account step: loads terms text through the view model and shows it in the tips
 * view. Confirm asks the host activity to show step 4, and cancel leaves the flow for the main
 * discovery route.
 */
package com.belvelio.fendano.delete.account.business;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountFragment;
import com.belvelio.fendano.delete.account.bean.CommonTermsInfo;

public class DelAccountStep3Fragment extends BaseDeleteAccountFragment<DeleteAccountViewModel> {

    private TextView confirmView;
    private TextView cancelView;

    private TextView tipsView;

    public static DelAccountStep3Fragment newInstance() {

        Bundle args = new Bundle();

        DelAccountStep3Fragment fragment = new DelAccountStep3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_account_step3;
    }

    @Override
    public void initView() {

        confirmView = findView(R.id.confirmTv);
        cancelView = findView(R.id.cancelTv);
        tipsView = findView(R.id.tipsTv);

        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(DelAccountStep3Fragment::onCancelClick);
    }


    /**
     * Requires the host to be a DeleteAccountActivity, which picks the next screen by the step
     * number 4.
     */
    private void onConfirmClick(View v) {
        ((DeleteAccountActivity) activity).showStep(4);
    }

    private static void onCancelClick(View v) {
        RouteNavigator.toMainDiscovery();
    }


    @Override
    public void initData() {
        viewModel.loadTermsInfo();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        viewModel.getTermsInfo().observe(this, this::showTerms);
    }

    private void showTerms(CommonTermsInfo info) {
        // Makes confirm visible when the terms arrive, as step 1 does with its reason list.
        confirmView.setVisibility(View.VISIBLE);
        tipsView.setText(info.getContent());
    }
}
