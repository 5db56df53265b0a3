/*
 * Lists the user's game subscriptions and opens the edit screen for whichever one is tapped. The
 * list is requested from the view model on every onResume, and showOrders loads the results into
 * the orders list that OrderAdapter displays. When the intent says the user has never subscribed,
 * the screen goes straight to the edit screen and finishes.
 */
package com.belvelio.sasa.wallet.business.wallet.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.game.GameOrderModel;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅管理
 */
@Deprecated
public class SubscriptionManagementActivity extends AbsLifecycleActivity<SubscriptionViewModel> {
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Never changed in this class, so it stays 0 and every load requests the first page.
     */
    private int page = 0;
    private List<GameOrderModel> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_management);

        initViews();
        // Checked after initViews; when it is true, finish() in onCreate means Android skips
        // onResume, so no order list is requested.
        boolean b = getIntent().getBooleanExtra("never_subscription_game",false);
        if (b) {//未订阅过游戏，直接跳转到编辑界面
            // Passes a fixed app id string; SubscriptionEditActivity.start always opens order
            // mode.
            SubscriptionEditActivity.start(this, "xxx");
            finish();
        }
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.wallet_txt_subscription_manage));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new OrderAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the edit screen.
        viewModel.loadOrderList(page);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getOrderList().observe(this, this::showOrders);
    }

    private void showOrders(List<GameOrderModel> orderModels) {
        // Because page is always 0, each result replaces the list. A null result therefore leaves
        // the list empty.
        if (page == 0) {
            orders.clear();
        }
        if (orderModels != null)
            orders.addAll(orderModels);
        adapter.notifyDataSetChanged();
    }

    class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(SubscriptionManagementActivity.this).inflate(R.layout.item_subscription_management, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
            final GameOrderModel model = orders.get(position);
            holder.nameView.setText(model.getGoodsName());
            holder.unlimitView.setText(model.getPricingStrategyName());
            ImageUtils.loadImageWithDefault(holder.imageView, model.getImageUrl());
            // The end time is divided by 1000 before formatting, as in the edit screen.
            holder.expTimeView.setText(StringUtils2.format(R.string.wallet_txt_game_exp_time, new Object[]{TimeUtil.formatTime(model.getEndTime() / 1000)}));
            holder.itemView.setOnClickListener(v -> onOrderClick(model, v));
        }

        private void onOrderClick(GameOrderModel model, View view) {
            // Only the app id is passed, so the edit screen loads the order with a null order id.
            SubscriptionEditActivity.start(SubscriptionManagementActivity.this, model.getAppId());
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView unlimitView;//订阅规格
        TextView expTimeView;//失效时间
        ImageView imageView;//游戏图标

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            unlimitView = itemView.findViewById(R.id.tv_unlimit);
            expTimeView = itemView.findViewById(R.id.tv_exp_time);
            imageView = itemView.findViewById(R.id.iv_img);
        }
    }


}
