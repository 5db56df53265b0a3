/*
 * Shows the user's bundle purchase history as a paged list that grows by load-more. checkAutoLock
 * turns off pull-to-refresh, turns on load-more and asks for page 1; each load-more then calls
 * loadData(true). handleResponse is the callback for every request: page 1 builds a fresh adapter,
 * later pages append to it, and a tap on a row opens BrundyHistoryDetailsActivity with that row's
 * item.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.adapter.HistoryAdapter;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;
import com.belvelio.sasa.wallet.bean.BrundyBuyHistoryBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;

public class BrundyHistoryActivity extends WalletBaseActivity<WalletEmptyViewModel> {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Number of the page last requested; loadData and handleResponse both read and change it, and
     * handleResponse uses page == 1 to choose between building the adapter and appending to it.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brundy_history);
        initBaseView();
        checkAutoLock();
    }

    private void checkAutoLock() {
        setTitleText(StringUtils2.getString(R.string.pay_common_biramara_history));

        titleBar2.show();
        titleBar2.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClicked(v));

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only load-more is enabled, so the single loadData(false) below is what starts the list
        // at page 1.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        recyclerView = findViewById(R.id.rv_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        loadData(false);

    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * page changes before the request is sent, and a failed load-more moves it back.
     * For example, the first load uses page 1 and two load-mores then use pages 2 and 3.
     */
    public void loadData(boolean loadMore){
        if (loadMore){
            page++;
        }else {
            page = 1;
        }
        // Each request asks for 20 rows of the current page.
        HttpRequest riskRequest = HttpRequest.create("/wallet/transactionBundle/list").addParam("page", page).addParam("size", 20);
        HttpClient.getInstance().execute(riskRequest, resp -> handleResponse(resp));
    }

    /**
     * A response that is not ok finishes loading, and the shown list is left as it was.
     */
    private void handleResponse(BaseResp resp) {
        if (resp.isOk()) {
            // finishLoadMore runs on both branches, so the load-more indicator stops whether or
            // not the request succeeded.
            refreshLayout.finishLoadMore();
            final BrundyBuyHistoryBean history = resp.getData(BrundyBuyHistoryBean.class);
            Log.i("TAG", "getTagList: data :" + history);

            if (page == 1){
                // The click listener captures this response's list and sends the row at the
                // clicked position as a Serializable extra under "data", the key the details
                // screen reads.
                adapter = new HistoryAdapter(this,history.getList());
                recyclerView.setAdapter(adapter);
                adapter.setListener(new HistoryAdapter.OnHistoryClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(context, BrundyHistoryDetailsActivity.class);
                        intent.putExtra("data", (Serializable) history.getList().get(position));
                        startActivity(intent);
                    }
                });
            }else {
                history.setList(history.getList());
                // Later pages add their rows to the adapter's existing items, and the whole list
                // is redrawn.
                adapter.getItems().addAll(history.getList());
                adapter.notifyDataSetChanged();
            }

        } else {
            refreshLayout.finishLoadMore();
            // If loading page 3 fails, page goes back to 2, so the next load-more asks for 3
            // again; page 1 is never lowered.
            if (page > 1) {
                page--;
            }
        }
    }
}
