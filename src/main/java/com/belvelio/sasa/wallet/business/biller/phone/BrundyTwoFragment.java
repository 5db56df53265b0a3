/*
 * Lets the user pick one of their bound cards and look up balances for its mobile number. Cards
 * come from WalletBindCardDao filtered by the biller's country code; the first card's number is
 * shown and a popup lets another card replace it. The yes button and becoming visible both send
 * the shown number and the biller's open payment id to the view model's balance query, and the
 * result observed in observeViewModel either fills the list or shows the empty layout.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.CheckBalanceAdapter;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.CheckBalanceBean;
import com.belvelio.sasa.wallet.paymethod.SimplePaymentMethodDialog;

import java.util.List;

public class BrundyTwoFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {
    private LinearLayout dialogLayout;
    private LinearLayout rootLayout;
    private TextView mobileText;
    private LinearLayout yesLayout;
    private RecyclerView recyclerView;
    private LinearLayout hideLayout;

    private SimplePaymentMethodDialog cardPopup;
    private WalletBindCard selectedCard;

    /**
     * Set by the one-argument constructor and also kept in the arguments, so initView can restore
     * it when only the no-argument constructor ran.
     */
    private BillerModel.BillerItem billerItem;

    /**
     * Position of the card last picked in the popup; each new popup is given it so the same card
     * stays marked.
     */
    private int selectedIndex = 0;

    public BrundyTwoFragment() {
    }

    public BrundyTwoFragment(BillerModel.BillerItem billerItem) {
        this.billerItem = billerItem;
        Bundle args = new Bundle();
        args.putSerializable("billerItem", billerItem);
        setArguments(args);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_brundy_two;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A fragment the system recreated has only its arguments, so the biller is read back.
        if (billerItem == null && getArguments() != null) billerItem = (BillerModel.BillerItem) getArguments().getSerializable("billerItem");
        initViews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void initViews() {
        dialogLayout = (LinearLayout) findView(R.id.lly_dialog);
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        mobileText = (TextView) findView(R.id.tv_text);
        yesLayout = (LinearLayout) findView(R.id.lly_yes);
        recyclerView = (RecyclerView) findView(R.id.rv_recyclerView);
        recyclerView = (RecyclerView) findView(R.id.rv_recyclerView);
        hideLayout = (LinearLayout) findView(R.id.lly_hide);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Cards are loaded once here, and the DAO callback hands the list to showBindCards.
        loadBindCards();

        yesLayout.setOnClickListener(v -> onYesClick(v));
    }

    private void onYesClick(View v) {
        // The number sent is whatever mobileText shows at that moment: the first card's number,
        // the last picked card's, or the layout's own text if no card has loaded.
        viewModel.queryBiramaraBalance(mobileText.getText().toString(),billerItem.getOpenPaymentId());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called when this page's visibility to the user changes; the query runs only on becoming
        // visible, so the balances refresh each time the user returns to this page.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            viewModel.queryBiramaraBalance(mobileText.getText().toString(),billerItem.getOpenPaymentId());
        }
    }

    /**
     * 按国家代码加载绑定的卡
     */
    private void loadBindCards() {
        WalletBindCardDao.getInstance().loadFilteredByCountry(
                list -> showBindCards(list),billerItem != null ? billerItem.getCountryCode() : ""
        );
    }

    /**
     * The first card's number, if there is a card, is shown by default. selectedCard stays unset
     * until a card is picked from the popup.
     */
    private void showBindCards(List list) {

        // An empty list leaves mobileText unchanged, but the popup and its click handler are still
        // set up with that empty list.
        if (!list.isEmpty()) mobileText.setText(((WalletBindCard)list.get(0)).getMobile());
        yesLayout.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_yes_selected));
        // 创建选择卡片的弹窗
        cardPopup = new SimplePaymentMethodDialog(getActivity(), rootLayout, list, new SimplePaymentMethodDialog.OnItemSelectedListener() {
            @Override
            public void onItemClick(int position) {
                selectCard(list, position);
            }
        });

        cardPopup.setSelectedIndex(selectedIndex);
        // 点击显示卡片选择弹窗
        dialogLayout.setOnClickListener(v -> showCardPopup(v));
    }

    private void selectCard(List list, int position) {
        // The popup was built from this same list, so the position it reports selects the matching
        // card directly.
        selectedCard = (WalletBindCard)  list.get(position);
        selectedIndex = position;
        mobileText.setText(selectedCard.getMobile());
        yesLayout.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_yes_selected));
    }

    private void showCardPopup(View v) {
        cardPopup.show();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getCheckBalanceResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object list) {
                // The result is cast without a type check; the view model's LiveData has to carry
                // a list of CheckBalanceBean or null.
                showBalances((List<CheckBalanceBean>) list);
            }

            public void showBalances(List<CheckBalanceBean> list){
                // Null means no result and shows the hide layout. An empty list is not null, so it
                // shows an empty list instead of that layout. A new adapter is made for each
                // result.
                if (list != null){
                    hideLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    Log.i("TAG", "onChanged: " + list.size());
                    CheckBalanceAdapter adapter = new CheckBalanceAdapter(context, list);
                    recyclerView.setAdapter(adapter);
                }else {
                    hideLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

    }
}
