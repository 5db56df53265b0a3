/*
 * Lists the user's payment methods and saves the one they tap as the default. onStart asks the
 * view model for the settings, and its LiveData feeds setPaymentList, which swaps in the data and
 * reapplies the selection. The activity's selectedPosition and the adapter's selectedPosition are
 * kept in step by onItemSelected. The adapter marks the selected row by comparing each row's
 * adapter position to its own selectedPosition.
 */
package com.belvelio.sasa.wallet.business.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.bean.DefaultPaymentSettingsBean;

import java.util.List;

/**
 * Default Payment中心
 */
public class DefaultPaymentSettingsActivity extends WalletBaseActivity<PaymentManagementViewModel> {

    private PaymentMethodAdapter adapter;

    /**
     * 记录选中的item
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window setup is in place when the layout is attached.
        initWindow();
        setContentView(R.layout.activity_default_payment_settings);
        checkAutoLock();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart reloads the list each time the screen comes back to the foreground.
        viewModel.fetchDefaultPaymentSettings();
    }

    /**
     * 初始化视图
     */
    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.pay_default_payment_settings));
        titleBar.init();
        titleBar.rightView.setVisibility(View.GONE);
        RecyclerView mRecyclerView = findViewById(R.id.rlv_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PaymentMethodAdapter();
        mRecyclerView.setAdapter(adapter);
        View footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_footer_view_default_payment_settings, null);
        adapter.addFooterView(footView);
        // The lambda's adapter parameter shadows the field; onItemSelected uses the parameter for
        // data and this.adapter for the highlight.
        adapter.setOnItemClickListener((adapter, view, index) -> onItemSelected(adapter, view, index));
    }

    /**
     * Tapping the row that is already selected returns early, so no save request is sent. Since
     * selectedPosition starts at 0, the first row counts as selected before any tap.
     */
    private void onItemSelected(BaseQuickAdapter adapter, View view, int position) {
        if(selectedPosition == position){
            return;
        }
        this.adapter.setSelected(position);
        selectedPosition = position;
        // The tapped bean is taken from the adapter data at the clicked index and handed to the
        // view model to store.
        viewModel.saveDefaultPayment((DefaultPaymentSettingsBean) adapter.getData().get(position));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.defaultPaymentSettings.observe(this, this::setPaymentList);
    }


    /**
     * setNewData replaces the rows; setSelected then returns early if the index is unchanged, but
     * the rebound rows still read the adapter's existing selectedPosition.
     */
    private void setPaymentList(List payments){
        adapter.setNewData(payments);
        adapter.setSelected(selectedPosition);
    }

    /**
     * Single-choice adapter: selectedPosition starts at -1, meaning no row is highlighted until
     * setSelected is called.
     */
    static class PaymentMethodAdapter extends BaseQuickAdapter<DefaultPaymentSettingsBean, BaseViewHolder> {
        /**
         * 记录选中的位置
         */
        private int selectedPosition = -1;

        /**
         * 记录各位置的选中状态
         */
        private final SparseBooleanArray checkedStates = new SparseBooleanArray(getData().size());

        public PaymentMethodAdapter() {
            super(R.layout.item_view_select_default_payment_settings);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, DefaultPaymentSettingsBean item) {
            bindPaymentItem(helper, item);
        }

        /**
         * 绑定支付方式条目及选中状态
         */
        protected void bindPaymentItem(@NonNull BaseViewHolder helper, DefaultPaymentSettingsBean item) {
            ImageView ivLogo = helper.getView(R.id.iv_logo);
            // An empty icon URL is passed when none is set, leaving the image loader to use its
            // default image.
            ImageUtils.loadImageWithDefault(ivLogo, StringUtils2.isNotEmpty(item.cardIconUrl) ? item.cardIconUrl : "");

            // Only the last four characters of the card number are shown, e.g. "12345678" becomes
            // "5678"; null or empty becomes "" and shorter numbers stay as they are.
            String paymentName = item.cardNumber;
            if (StringUtils2.isEmpty(paymentName)) {
                paymentName = "";
            }
            else if (paymentName.length() > 4) {
                paymentName = paymentName.substring(paymentName.length() - 4);
            }

            // payType "1" is the balance entry, built from the balance label, balanceWithdrawal
            // and currency; any other type uses the method name and the shortened number, and any
            // literal "()" is removed from that text.
            String text = !TextUtils.equals(item.payType, "1") ? StringUtils2.getString(R.string.wallet_txt_payment_method_name_ecocash, new Object[]{item.paymentMethond, paymentName})
                    .replace("()", "") : StringUtils2.getString(R.string.wallet_txt_payment_method_name, new Object[]{StringUtils2.getString(R.string.common_txt_balance), item.balanceWithdrawal, item.currency});

            helper.setText(R.id.tv_method_payment_name, text);
            // Box background and check icon both follow whether this row's adapter position equals
            // selectedPosition.
            helper.getView(R.id.rl_item).setBackground(mContext.getResources().getDrawable(helper.getAdapterPosition() == selectedPosition ? R.drawable.bg_view_select_box : R.drawable.bg_view_uncheck));
            helper.getView(R.id.iv_selected).setBackground(mContext.getResources().getDrawable(helper.getAdapterPosition() == selectedPosition ? R.drawable.common_icon_check_green_yes : R.drawable.common_icon_check_green_no));
        }

        public void setSelected(int position) {
            if(selectedPosition == position){
                return;
            }
            // Remembers the old position so that row can be redrawn unchecked.
            int o = selectedPosition;
            checkedStates.put(position, true);
            if (o > -1) {
                checkedStates.put(o, false);
                // selectedPosition still holds the old index here because it is reassigned only
                // afterwards, so this redraws the row being cleared.
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            // Redraws the new row, so exactly the old and new rows rebind.
            notifyItemChanged(selectedPosition);

        }
    }
}
