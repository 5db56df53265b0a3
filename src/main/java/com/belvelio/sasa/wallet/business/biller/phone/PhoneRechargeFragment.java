/*
 * Shows recharge options for a phone number and lets the user pick one. initData reads the TYPE
 * argument written by newInstance, builds either a list (type 4) or a grid (any other type) around
 * one RechargeAdapter, then asks the view model for the recharge list and the bound account.
 * Observers copy the list into rechargeList, which the adapter reads directly, keep the first
 * bound account, fill the phone field from a contact picked through LiveBus, and show a success
 * toast when the view model posts 0. Tapping an item passes its amount and id to
 * showConfirmDialog, which needs an account to have arrived first.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.NoScrollGridView;
import com.belvelio.sasa.common.view.NoScrollListView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;
import com.belvelio.sasa.wallet.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值界面
 */
public class PhoneRechargeFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {

    private EditText phoneEdit;
    private ScrollView scrollRoot;
    private NoScrollGridView gridView;
    private NoScrollListView listView;
    private RechargeAdapter adapter;
    /**
     * First bound account from the view model; stays null until loadBindAccount answers with one,
     * and a later null answer does not clear it.
     */
    private EcoCashAccountModel account;
    /**
     * Backing data for RechargeAdapter; it is cleared and refilled in place so the adapter always
     * reads this same list object.
     */
    private List<RechargeBean> rechargeList = new ArrayList<>();

    /**
     * Recharge category from the TYPE argument: 4 selects the list layout and list rows, 1 selects
     * the "select amount" title, and every other value gets the grid and the "select plan" title.
     */
    private int type = 1;

    /**
     * Stores the type under the key TYPE, the same key initData reads back; a fragment created
     * without it would read 0 from getInt.
     */
    public static PhoneRechargeFragment newInstance(int type) {
        PhoneRechargeFragment fragment = new PhoneRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_recharge;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Must come before initViews, because initViews chooses list or grid and the title from
        // type.
        type = bundle.getInt("TYPE");
        initViews();
        // loadData writes into phoneEdit, so the views have to be found first.
        loadData();
    }

    private void initViews() {
        phoneEdit = (EditText) findView(R.id.et_phone);
        scrollRoot = (ScrollView) findView(R.id.root);
        findView(R.id.iv_contacts).setOnClickListener(this);
        if (type == 4) {
            listView = (NoScrollListView) findView(R.id.listview);
            listView.setVisibility(View.VISIBLE);
            // Only one of listView or gridView is set up per instance; the other field stays null,
            // while adapter is set in both branches.
            listView.setAdapter(adapter = new RechargeAdapter());
        } else {
            gridView = (NoScrollGridView) findView(R.id.gridView);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter = new RechargeAdapter());
        }

        TextView amountText = (TextView) findView(R.id.tv_amount);
        amountText.setText(StringUtils2.getString(getTitleResId()));
    }

    public void loadData() {
        // Prefills the field with the logged-in user's mobile; the + "" turns the value into a
        // String for setText.
        phoneEdit.setText(UserCookies.getUserInfo().getMobile() + "");
        // Uses the fragment's type as tabId with an empty country code; the answer arrives through
        // getRechargeList.
        viewModel.loadRechargeList(type, "");
        viewModel.loadBindAccount();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_contacts) {
            showContacts();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Delivered lists go to setRechargeList, which refreshes whichever view holds the adapter.
        viewModel.getRechargeList().observe(this, this::setRechargeList);

        //通讯录手机号
        LiveBus.get().with(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_SUCCESS, String.class).observeEvent(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                setPhone(s);
            }

            // Ignores empty picks so the number already in the field stays.
            public void setPhone(@Nullable String s) {
                if (TextUtils.isEmpty(s)) return;
                phoneEdit.setText(s);
            }
        });

        // Caches the bound account for showConfirmDialog.
        viewModel.getEcoCashAccount().observe(this, this::setAccount);
        // The view model posts 0 here after a successful recharge, credit or bundle submit, and
        // 22001 after a rechargeSubmit failure with that code; only 0 shows the toast.
        viewModel.getSizeLiveData().observe(this, PhoneRechargeFragment::showSuccessTip);
    }

    /**
     * A null list, posted when the load fails, leaves the items already shown in place.
     */
    private void setRechargeList(List<RechargeBean> list) {
        if (list == null)
            return;
        rechargeList.clear();
        rechargeList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void setAccount(EcoCashAccountModel f) {
        if (null != f) {
            this.account = f;
        }
    }

    private static void showSuccessTip(Integer integer) {
        if (integer == 0) {
            ToastUtil.showCustomToastRes(R.string.common_tip_sus);
        }
    }

    private void showContacts() {
        // Opens the contact picker; the chosen number comes back through the
        // MOBILE_CONTACTS_SELECT_PHONE_SUCCESS event observed above.
        RouteNavigator.toMobileContacts(true);
    }

    /**
     * Type 1 gets the "select amount" string and every other type the "select plan" string; the
     * same id is used for the header and the dialog payee.
     */
    private int getTitleResId() {
        if (type == 1) {
            return R.string.wallet_recharge_select_amount;
        }
        return R.string.wallet_recharge_select_plan;
    }

    /**
     * Without a bound account shows a failure toast and stops; otherwise fills a PayDialogInfo
     * with the price, the current title as payee, the airtime icon, and the account's money and
     * mobile.
     */
    private void showConfirmDialog(String price, String rechargeId) {
        if (null == account) {
            ToastUtil.showCustomToastRes(R.string.common_tip_failed);
            return;
        }
        PayDialog.PayDialogInfo builder = new PayDialog.PayDialogInfo();
        builder.setPrice(price);
        builder.setShowBalance(false);
        builder.setPayee(StringUtils2.getString(getTitleResId()));
        builder.setImageRes(R.drawable.wallet_icon_index_item_airtime);
        builder.setBalance(account.getMoney());
        builder.setAmount(account.getMobile());
    }

    /**
     * 充值适配器
     */
    private final class RechargeAdapter extends BaseAdapter {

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
            // Positions double as item ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeItemHolder holder;
            View view;
            // Inflates a new row only when no recycled view is given, and keeps the holder in the
            // view tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new RechargeItemHolder();
                // Uses the same type-4 test as initViews, so list rows go into the list and grid
                // cells into the grid.
                int resId = type == 4 ? R.layout.fragment_phone_recharge_list_item : R.layout.fragment_phone_recharge_grid_item;
                view = LayoutInflater.from(getActivity()).inflate(resId, null);
                holder.amountText = view.findViewById(R.id.tv_amount);
                holder.priceText = view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RechargeItemHolder) view.getTag();
            }
            RechargeBean item = rechargeList.get(position);
            // An empty name hides the text, which also clears stale text left on a recycled view.
            if (TextUtils.isEmpty(item.getName())) {
                holder.amountText.setVisibility(View.GONE);
            } else {
                holder.amountText.setText(item.getName());
                holder.amountText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(item.getAmount())) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                // Example: an amount of "5" is shown as $5.
                holder.priceText.setText("$" + item.getAmount());
                holder.priceText.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind so a recycled view acts on the item it now shows.
            view.setOnClickListener(v -> onItemClick(item, v));
            return view;
        }

        private void onItemClick(RechargeBean item, View v) {
            showConfirmDialog(item.getAmount(), item.getRechargeId());
        }
    }

    /**
     * Caches a row's two TextViews between binds.
     */
    private static final class RechargeItemHolder {
        TextView amountText; // 金额
        TextView priceText;  // 钱
    }
}
