/*
 * Screen that lists the user's saved collection entries for one country and list type, with
 * paging, search and swipe actions on each row. The BillerModel.BillerItem it is opened with sets
 * countryId and, through resolveListType, listType. loadList and searchList call SaveViewModel,
 * and the LiveData observers merge the results into the shared collections list that ItemAdapter
 * renders. The page and searching fields decide whether a result replaces or appends rows and
 * whether load-more may run. Rows can be deleted, pinned or unpinned, edited in SaveEditActivity,
 * or used to start a payment, and onResume reloads page 1.
 */
package com.belvelio.sasa.wallet.business.biller.save;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.WalletCollectionList;
import com.belvelio.sasa.wallet.bean.WalletCollectionModel;
import com.belvelio.sasa.wallet.business.biller.OtherAmountActivity;
import com.belvelio.sasa.wallet.business.biller.phone.AirTimeRechargeActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SaveListActivity extends AbsLifecycleActivity<SaveViewModel> {
    private BillerModel.BillerItem billerItem;
    /**
     * Set by resolveListType and sent as collectionType. It is 0 when the item's type is not
     * mapped.
     */
    private int listType;           /*1-merchant, 2-biller*/

    /**
     * Country filter sent with every page and search request.
     */
    private String countryId;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchLayout searchBar;

    /**
     * Backing list shared by the adapter and all LiveData handlers; every change is followed by an
     * adapter notify call.
     */
    private List<WalletCollectionModel> collections = new ArrayList<>();
    /**
     * 1-based page index. It is reset to 1 on resume, on refresh, on a cancelled search and after
     * unpinning.
     */
    private int page = 1;

    /**
     * True while the list shows submitted search results instead of pages.
     */
    private boolean searching;

    private ItemAdapter adapter;

    public static void start(Activity activity, BillerModel.BillerItem billerItem) {
        activity.startActivity(new Intent(activity, SaveListActivity.class)
                .putExtra("billerItem", billerItem));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_save_list);
        initViews();
    }

    private void initViews() {
        billerItem = (BillerModel.BillerItem) getIntent().getSerializableExtra("billerItem");
        // Without an item there is no country or type to query, so the screen closes. The return
        // keeps the setup below from running.
        if (billerItem == null) {
            finish();
            return;
        }

        countryId = billerItem.getCountryId();

        listType = resolveListType();

        // The merchant title appears only for listType 1; every other value, including 0, gets the
        // biller title.
        setTitleText(StringUtils2.getString(listType == 1 ? R.string.wallet_collection_merchant_list : R.string.wallet_collection_biller_list));

        // The right side of the title bar shows only the add icon, which opens SaveEditActivity
        // for a new entry with no prefill.
        titleBar2.showRight();
        titleBar2.rightText.setVisibility(View.GONE);
        titleBar2.setRightImage(R.drawable.wallet_icon_collect_add).setOnClickListener(this::onAddClick);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        searchBar = findViewById(R.id.search_bar);


        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(refreshListener);

        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ItemAdapter());

        searchBar.setSearchHint(StringUtils2.getString(R.string.wallet_collection_search));
        searchBar.applyTheme();
        // Submitting a query switches to search results, and cancelling returns to page 1 of the
        // paged list.
        searchBar.setup(this, new View[]{titleBar2}, null, new SearchLayout.SearchListener() {

            @Override
            public void onSubmit(String query) {
                searchList(query);
            }

            @Override
            public void onCancel() {
                page = 1;
                loadList();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onTextChanged2(String query) {

            }
        });

        // Opens OtherAmountActivity for the same item with no prefill strings.
        findViewById(R.id.tv_new).setOnClickListener(this::onOtherAmountClick);
    }

    private void onAddClick(View v) {
        SaveEditActivity.start(this, billerItem);
    }

    private void onOtherAmountClick(View v) {
        OtherAmountActivity.start(this, billerItem);
    }

    /**
     * Reloads whenever the screen comes back to the front, e.g. after SaveEditActivity finishes a
     * save. It reloads from page 1.
     */
    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so this is the screen's first load as well.
        page = 1;
        loadList();
        super.onResume();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Page results, page error codes, confirmed delete and top ids, and search results each
        // have their own handler.
        viewModel.getCollectionListData().observe(this, this::onListLoaded);
        viewModel.getErrorCodeData().observe(this, this::onRefreshFinished);
        viewModel.getDeleteResult().observe(this, this::onItemDeleted);
        viewModel.getTopResult().observe(this, this::onItemTopToggled);
        viewModel.getCollectionsData().observe(this, this::onCollectionsUpdated);
    }

    private void onListLoaded(WalletCollectionList walletCollectionList) {
        // Both calls are made because a page may answer either a pull-to-refresh or a load-more.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();


        if (walletCollectionList != null) {
            // Page 1 replaces the list and later pages append. A null result leaves the list
            // unchanged.
            if (page == 1) {
                collections.clear();
            }
            // Load-more stays on only when getNumberOfElement is at least 10, the page size
            // SaveViewModel requests. For example, 10 keeps it on and 7 turns it off.
            refreshLayout.setEnableLoadMore(walletCollectionList.getNumberOfElement() >= 10);

            List<WalletCollectionModel> items = walletCollectionList.getList();
            // The size is taken before adding, so the inserted range starts at the old end. For
            // example, 20 rows plus a page of 10 notifies positions 20 to 29.
            int oldSize = collections.size();
            if (items != null) {
                collections.addAll(items);
            }
            if (page == 1) {
                adapter.notifyDataSetChanged();
            } else if (items != null) {
                adapter.notifyItemRangeInserted(oldSize, items.size());
            }
        }
    }

    /**
     * An error code only stops the refresh and load-more indicators; the rows stay as they were.
     */
    private void onRefreshFinished(Integer integer) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Removes the row with the confirmed id. An id that is no longer listed, for example after a
     * reload, is ignored.
     */
    private void onItemDeleted(Integer id) {
        int index = indexOfId(id);
        if (index > -1) {
            collections.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    private void onItemTopToggled(Integer id) {
        int index = indexOfId(id);
        if (index > -1) {
            WalletCollectionModel model = collections.get(index);
            // The server has already confirmed the change, so the local flag is flipped: XOR with
            // 1 turns 0 into 1 and 1 into 0.
            model.setTop(model.getTop() ^ 1);
            // A pinned entry moves to position 0, and rows 0 through index are redrawn. For
            // example, pinning row 3 shifts rows 0 to 2 down and refreshes 4 rows. Unpinning
            // reloads page 1 instead of placing the row locally.
            if (model.getTop() == 1) {
                collections.remove(index);
                collections.add(0, model);
                adapter.notifyItemRangeChanged(0, index + 1);
            } else {
                page = 1;
                loadList();
            }
        }
    }

    /**
     * Search results replace the whole list, and a null or empty result shows no rows. onLoadMore
     * will not page while searching is true.
     */
    private void onCollectionsUpdated(List<WalletCollectionModel> walletCollectionModels) {
        collections.clear();
        if (walletCollectionModels != null && walletCollectionModels.size() > 0) {
            collections.addAll(walletCollectionModels);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Both listener fields are lambdas assigned in field initializers, so they exist before
     * onCreate registers them.
     */
    private OnLoadMoreListener loadMoreListener = refreshLayout -> {
        onLoadMore(refreshLayout);
    };
    private OnRefreshListener refreshListener = refreshLayout -> {
        onRefresh(refreshLayout);
    };


    private void onLoadMore(RefreshLayout refreshLayout) {
        // Ends the load-more indicator at once. Search results have no pages, so in search mode
        // page is left unchanged.
        refreshLayout.finishLoadMore();
        if (searching) {
            onRefreshFinished(null);
            return;
        }

        // Advances to the next page; onListLoaded appends it because page is no longer 1.
        page++;
        loadList();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        loadList();
    }


    /**
     * Any page load leaves search mode. serviceId is always sent as an empty string.
     */
    private void loadList() {
        searching = false;
        viewModel.loadCollectionPage(countryId, "", listType, page);
    }

    /**
     * Search sends no page number; the whole match list comes back in one response.
     */
    private void searchList(String query) {
        searching = true;
        viewModel.searchCollections(query, countryId, "", listType);
    }

    private class ItemAdapter extends RecyclerView.Adapter {

        /**
         * All rows use a single view type created by createItemHolder, so the cast always holds.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        private ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(SaveListActivity.this)
                    .inflate(R.layout.item_wallet_save, parent, false));
        }

        private void bindItem(@NonNull ItemViewHolder holder, int position) {
            WalletCollectionModel item = collections.get(position);
            BillerModel.BillerItem service = item.getTbWalletService();
            ImageUtils.loadImageWithDefault(holder.typeIcon, service.getImage());
            holder.nameView.setText(item.getCollectionAlias());
            // The account line depends on the service type: merchant code for -1, a mobile prefix
            // plus the number for 1, and an account prefix plus accountNo for 2 and -2. Other
            // types set no text here.
            switch (service.getType()) {
                case -1: {
                    holder.accountView.setText(item.getMerchantCode());
                    break;
                }
                case 1: {
                    holder.accountView.setText(StringUtils2.getString(R.string.common_ctrl_mobile_) + item.getMobile());
                    break;
                }
                case -2:
                case 2: {
                    holder.accountView.setText(StringUtils2.getString(R.string.common_ctrl_account_) + item.getAccountNo());
                    break;
                }
            }

            // A pinned row shows the pin marker, and its top action shows the unpin icon.
            if (item.getTop() == 1) {
                holder.topIcon.setVisibility(View.VISIBLE);
                holder.topButton.setImageResource(R.drawable.wallet_icon_menu_top_un);
            } else {
                holder.topIcon.setVisibility(View.GONE);
                holder.topButton.setImageResource(R.drawable.wallet_icon_menu_top);
            }

            // Listeners are set again on every bind and capture this position's item, so a
            // recycled holder acts on its new entry.
            holder.deleteButton.setOnClickListener(v -> {
                onDeleteClick(holder, item, v);
            });
            holder.topButton.setOnClickListener(v -> {
                onTopClick(holder, item, v);
            });
            holder.editButton.setOnClickListener(v -> {
                onEditClick(holder, item, v);
            });
            holder.payView.setOnClickListener(v -> {
                onPayClick(holder, service.getType(), item, v);
            });

        }

        /**
         * The row is removed only when deleteResult returns this id.
         */
        private void onDeleteClick(ItemViewHolder holder, WalletCollectionModel item, View v) {
            holder.swipeMenu.close();
            viewModel.deleteCollection(item.getId());
        }

        /**
         * Requests the opposite of the current flag: 0 for a pinned entry and 1 for an unpinned
         * one. The local flag changes later, in onItemTopToggled.
         */
        private void onTopClick(ItemViewHolder holder, WalletCollectionModel item, View v) {
            holder.swipeMenu.close();
            viewModel.toggleTop(item.getId(), item.getTop() ^ 1);
        }

        private void onEditClick(ItemViewHolder holder, WalletCollectionModel item, View v) {
            holder.swipeMenu.close();
            SaveEditActivity.startEdit(SaveListActivity.this, item);
        }

        /**
         * Before the target screen starts, the entry's service item gets the entry's countryId and
         * serviceId and this screen's countryCode.
         */
        private void onPayClick(ItemViewHolder holder, int type, WalletCollectionModel item, View v) {
            holder.swipeMenu.close();
            // Type 1 goes to AirTimeRechargeActivity with the stored mobile number as the only
            // prefill string.
            if (type == 1) { //airtime
                String[] ext = new String[]{item.getMobile()};
                BillerModel.BillerItem billerItem = item.getTbWalletService();
                billerItem.setCountryId(item.getCountryId());
                billerItem.setServiceId(item.getServiceId());
                billerItem.setCountryCode(SaveListActivity.this.billerItem.getCountryCode());

                AirTimeRechargeActivity.start(SaveListActivity.this, billerItem, ext);
            } else {
                String[] ext = null;
                // Type -2 sends one joined string, for example "B12" and "998" become "B12,998".
                // Types 2 and -1 send the account number or merchant code, and any other type
                // sends null.
                if (type == -2) {
                    ext = new String[]{item.getBillerCode() + "," + item.getAccountNo()};
                } else if (type == 2) {
                    ext = new String[]{item.getAccountNo()};
                } else if (type == -1) {
                    ext = new String[]{item.getMerchantCode()};
                }
                BillerModel.BillerItem billerItem = item.getTbWalletService();
                billerItem.setCountryId(item.getCountryId());
                billerItem.setServiceId(item.getServiceId());
                billerItem.setCountryCode(SaveListActivity.this.billerItem.getCountryCode());

                OtherAmountActivity.start(SaveListActivity.this, billerItem, ext);
            }
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuView swipeMenu;
        ImageView typeIcon;
        ImageView topIcon;
        ImageView topButton;
        ImageView editButton;
        ImageView deleteButton;
        TextView nameView;
        TextView accountView;
        TextView payView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenu = itemView.findViewById(R.id.swipe_menu);
            typeIcon = itemView.findViewById(R.id.iv_img_type);
            topIcon = itemView.findViewById(R.id.iv_img_top);
            topButton = itemView.findViewById(R.id.iv_top);
            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_del);
            nameView = itemView.findViewById(R.id.tv_name);
            accountView = itemView.findViewById(R.id.tv_account);
            payView = itemView.findViewById(R.id.tv_pay);
        }
    }


    /**
     * Linear scan that returns the first index whose id matches, or -1 when none does.
     */
    private int indexOfId(int id) {
        int size = collections.size();
        for (int i = 0; i < size; i++) {
            if (collections.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Types -1 and 3 map to 1, and types 2 and -2 map to 2. Every other type, including 1, gives
     * 0.
     */
    private int resolveListType() {
        int billerType = billerItem.getType();
        int result = 0;
        switch (billerType) {
            case -1:
            case 3: {
                result = 1;
                break;
            }
            case 2:
            case -2: {
                result = 2;
                break;
            }
        }
        return result;
    }
}
