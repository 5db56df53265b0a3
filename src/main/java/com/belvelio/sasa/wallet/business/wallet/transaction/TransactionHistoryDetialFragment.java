/*
 * Shows one month's transactions in a list, fetched from the server 50 rows per page, with totals
 * and a type filter. onResume works out the month's start value from the host activity's year and
 * this fragment's month, then requests page 0. A new request also goes out when the page becomes
 * visible while resumed, when a type is picked, and on load-more. Results come from
 * TransactionHistoryViewModel through LiveData: page 0 replaces the list and totals, and later
 * pages append. A long press asks the server to delete the row, and the order id it sends back
 * removes the matching row.
 */
package com.belvelio.sasa.wallet.business.wallet.transaction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.TransactionModel;
import com.belvelio.sasa.wallet.view.SelectPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryDetialFragment extends AbsLifecycleFragment<TransactionHistoryViewModel> {

    private TextView outflowText;
    private TextView incomeText;
    private TextView channelText;

    private RecyclerView recyclerView;
    private SmartRefreshLayout  refreshLayout;

    private TransactionAdapter adapter;
    private OptionsPickerView channelPicker;

    /**
     * Zero-based month index taken from the "M" argument set by newInstance.
     */
    private int month;
    /**
     * Current filter id, one of the typeId values 0 to 3 built in initTypeOptions. Because each id
     * equals its position in typeOptions, it also serves as the picker's starting index.
     */
    private int type;
    /**
     * Result of TimeUtil.monthStartSeconds for the selected year and month, sent as lastUpdateTime
     * with every page request.
     */
    private long lastUpdateTime;

    /**
     * Rows the adapter reads directly. Every change here is followed by a matching notify call.
     */
    private List<TransactionModel.HistoryModel> histories = new ArrayList<>();
    private List<PickerItem> typeOptions = new ArrayList<>();

    /**
     * Page index of the most recent request, set when the request is sent rather than when its
     * reply arrives. showHistory uses it to decide between replacing and appending.
     */
    private int page;
    private View emptyView;

    /**
     * The month is kept in arguments under "M", which the framework keeps when it recreates the
     * fragment.
     */
    public final static TransactionHistoryDetialFragment newInstance(int month) {
        TransactionHistoryDetialFragment f = new TransactionHistoryDetialFragment();
        Bundle b = new Bundle();
        b.putInt("M", month);
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transaction_detial;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // initViews runs first because it reads month from the arguments.
        initViews();
        initTypeOptions();
    }

    private void initViews() {
        month = getArguments().getInt("M");
        rootView.findViewById(R.id.tv_sel_channel).setOnClickListener(this);

        outflowText = rootView.findViewById(R.id.tv_outfolow);
        incomeText = rootView.findViewById(R.id.tv_income);
        channelText = rootView.findViewById(R.id.tv_sel_channel);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.empty);
        recyclerView.setAdapter(adapter = new TransactionAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled, so paging only moves forward through load-more. A fresh
        // page 0 comes from resume, visibility or a filter change.
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableRefresh(false);

        channelText.setOnClickListener(this);
    }

    /**
     * Each id equals its list position. showTypePicker relies on this when it opens the picker at
     * index type.
     */
    private void initTypeOptions() {
        typeOptions.clear();
        typeOptions.add(new PickerItem(0, StringUtils2.getString(R.string.wallet_ctrl_transaction_type_all)));
        typeOptions.add(new PickerItem(1, StringUtils2.getString(R.string.wallet_ctrl_transaction_type_transfer)));
        typeOptions.add(new PickerItem(2, StringUtils2.getString(R.string.wallet_ctrl_transaction_type_receive)));
        typeOptions.add(new PickerItem(3, StringUtils2.getString(R.string.wallet_ctrl_transaction_type_biller)));
    }

    com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);

    /**
     * The loading indicator is stopped at once, not when data arrives. page is incremented before
     * the request, so after page 0 the next scroll asks for page 1.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore();
        page++;
        requestPage(page);
    }

    /**
     * Saving page here means that a reset to 0 from resume or a filter change also resets the
     * counter onLoadMore increments.
     */
    private void requestPage(int page) {
        this.page = page;
        viewModel.loadHistory(lastUpdateTime, page, type);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Both observers use this fragment as lifecycle owner, so delivery follows its lifecycle.
        viewModel.getHistoryData().observe(this, this::showHistory);
        viewModel.getDeletedOrderIdData().observe(this, this::removeItem);
    }

    /**
     * Null data is ignored. On page 0 the totals and list are replaced and load-more is turned
     * back on. Any page with fewer than 50 rows, the page size the view model sends, turns
     * load-more off: 50 rows keep it on, 37 turn it off. A null row list adds nothing and leaves
     * load-more as it was.
     */
    private void showHistory(TransactionModel data) {
        if (data != null) {
            // Captured before any clear. On a later page with 50 rows held and 30 arriving, this
            // gives notifyItemRangeInserted(50, 30).
            final int oldSize = histories.size();
            if (page == 0) {
                outflowText.setText(data.getOutfolow());
                incomeText.setText(data.getIncome());
                histories.clear();
                refreshLayout.setEnableLoadMore(true);
            }

            if (data.getHistorys() != null) {
                histories.addAll(data.getHistorys());

                if (data.getHistorys().size() < 50) {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            if (page == 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(oldSize, histories.size() - oldSize);
            }

            // Shows the empty view instead of the list when no rows remain, including when page 0
            // returns none.
            if (histories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * An id that is not in the list leaves the rows unchanged.
     */
    private void removeItem(String orderId) {
        int index = indexOfOrder(orderId);

        if (index >  -1) {
            histories.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1. orderId must be non-null, because
     * equals is called on it.
     */
    private int indexOfOrder(String orderId) {
        int count = histories.size();
        for (int i = 0; i < count; i++) {
            if (orderId.equals(histories.get(i).getOrderId())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedViewId == R.id.tv_sel_channel) {
            showTypePicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume so the request uses the year the activity holds now.
        // getSelectedYear casts the host, so this fragment must be hosted by
        // TransactionHistoryDetialActivity.
        lastUpdateTime = TimeUtil.monthStartSeconds(getSelectedYear(), month);
        requestPage(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this is called before the fragment is resumed, it does nothing and onResume makes the
        // request instead.
        if (isResumed() && isVisibleToUser) {
            requestPage(0);
        }
    }

    private int getSelectedYear() {
        TransactionHistoryDetialActivity activity = (TransactionHistoryDetialActivity) getActivity();
        return activity.getSelectedYear();
    }

    /**
     * Select transaction type
     */
    private void showTypePicker() {

        // The arrow turns up while the picker is shown and back down when it is dismissed.
        setArrowIcon(false);

        // Built anew on each open and preset to the current type. Choosing a type updates the
        // label and type, then reloads page 0 with the same lastUpdateTime.
        channelPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                PickerItem item = typeOptions.get(options1);
                channelText.setText(item.typeName);
                type = item.typeId;

                requestPage(0);
            }
        }).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSelectOptions(type, 0)
                .setCyclic(false)
                .build();
        channelPicker.setPicker(typeOptions);

        channelPicker.setOnDismissListener(new com.bigkoo.pickerview.listener.OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                setArrowIcon(true);
            }
        });
        channelPicker.show();
    }

    /**
     * Same swap as the activity's year arrow, but using the white drawables on the type label.
     */
    private void setArrowIcon(boolean down) {
        int resId = down ? R.drawable.wallet_icon_pull_down_white : R.drawable.wallet_icon_pull_up_white;
        channelText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
    }

    /**
     * A type filter entry. getPickerViewText() returns the name shown in the picker.
     */
    static final class PickerItem implements com.bigkoo.pickerview.model.IPickerViewData {
        /**
         * Filter id sent as the type parameter of the history request.
         */
        int typeId;

        String typeName;

        public PickerItem(int typeId, String typeName) {
            this.typeId = typeId;
            this.typeName = typeName;
        }

        @Override
        public String getPickerViewText() {
            return typeName;
        }
    }

    private final class TransactionViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nameView;
        TextView priceView;
        TextView timeView;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_img);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_prive);
            timeView = itemView.findViewById(R.id.tv_desc);
        }
    }

    private final class TransactionAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemView((TransactionViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
           return createItemView(parent, viewType);
        }

        @NonNull
        public TransactionViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            return new TransactionViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.fragment_transaction_detial_item, parent, false));
        }

        /**
         * Status 3 loads the row image with a default image. Every other status loads an avatar
         * keyed by user id. Status 0 is shown as outflow, with "- $" in dark gray. Every other
         * status, 3 included, gets "+ $" in the main color. The money value is printed exactly as
         * received.
         */
        public void bindItemView(@NonNull TransactionViewHolder holder, int position) {
            TransactionModel.HistoryModel item = histories.get(position);
            if (item.getStatus() == 3) {
                ImageUtils.loadImageWithDefault(holder.avatarView, item.getImage());
            } else {
                ImageUtils.loadAvatar(holder.avatarView, item.getUserId(), item.getImage());
            }

            holder.nameView.setText(item.getName());
            // The time is turned into a string before TimeUtil.formatDayLabel formats it.
            holder.timeView.setText(TimeUtil.formatDayLabel("" + item.getTime()));

            if (item.getStatus() == 0) { // outfolow
                holder.priceView.setText("- $" + item.getMoney());
                holder.priceView.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
            } else {
                holder.priceView.setText("+ $" + item.getMoney());
                holder.priceView.setTextColor(getResources().getColor(R.color.color_main));
            }

            // The listener is replaced on each bind and captures the row item bound at that
            // moment.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new SelectPopup(getContext())
                            .setItems(new String[]{StringUtils2.getString(R.string.common_ctrl_del)})
                            .setOnItemClickListener((popupWindow, index) -> confirmDelete(item, popupWindow, index))
                            .createPopupWindow()
                            .showAsDropDown(holder.itemView, ScreenUtil.dpToPx(200.0F), -20);
                    return false;
                }

                // The toast shows the delete label and deletion is requested straight away. The
                // row disappears only when the view model reports success through
                // deletedOrderIdData.
                private void confirmDelete(TransactionModel.HistoryModel item, PopupWindow popupWindow, int position) {
                    ToastUtil.showCustomToastRes(R.string.common_ctrl_del);
                    popupWindow.dismiss();

                    viewModel.deleteHistory(item.getOrderId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

    }

}
