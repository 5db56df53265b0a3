/*
 * Shows one game subscription and its price tiers so the user can buy or renew one, or cancel the
 * subscription. In new mode (isOrder false), only price strategies for appId are loaded. In order
 * mode, the order info is loaded, which fills the header and adds its price list. View-model
 * results arrive through observeViewModel and are added to pricePartList, which PriceAdapter
 * displays with one row selected. Pressing pay works out a start and end time from the selected
 * tier and the order state, then hands off to SubscriptionPayActivity and closes this screen.
 */
package com.belvelio.sasa.wallet.business.wallet.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.game.GameOrderInfo;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增界面/ 修改界面
 */
@Deprecated
public class SubscriptionEditActivity extends AbsLifecycleActivity<SubscriptionViewModel> {
    private ImageView imageView;
    private TextView nameView;
    private TextView priceView;
    private TextView expTimeView;
    private TextView cancelView;
    private TextView payTipView;
    private TextView selectTipView;
    private LinearLayout personLayout;
    private TextView payView;
    private RecyclerView recyclerView;
    /**
     * The static start method always opens order mode with only an app id, so orderId is null on
     * that path.
     */
    private boolean orderMode;//false-新增,true-修改
    private String orderId;
    /**
     * Overwritten by the loaded order relation in order mode, so payment uses the server's values
     * rather than the intent's.
     */
    private String appId;
    private String goodsId;//商品ID

    /**
     * Only ever appended to, never cleared, so every price-list emission adds rows after the
     * existing ones.
     */
    private List<GameOrderInfo.PricePart> pricePartList = new ArrayList<>();
    private PriceAdapter adapter;
    /**
     * Index into pricePartList; it stays 0 until the user taps a row, so the first tier is
     * preselected.
     */
    private int selectedIndex = 0;

    private GameOrderInfo orderInfo;


    public final static void start(Activity context, String appID) {
        context.startActivity(new Intent(context, SubscriptionEditActivity.class)
                .putExtra("appID", appID)
                .putExtra("isOrder", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_edit);

        initViews();
    }


    private void initViews() {
        orderId = getIntent().getStringExtra("ID");
        appId = getIntent().getStringExtra("appID");
        goodsId = getIntent().getStringExtra("goodsId");
        orderMode = getIntent().getBooleanExtra("isOrder", false);
        // Without either id there is nothing to load, so the screen closes before any view is
        // bound.
        if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(appId)) {
            finish();
            return;
        }
        setTitleText(StringUtils2.getString(R.string.wallet_txt_subscription_edit));
        titleBar2 = findViewById(R.id.titleBar);
        imageView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        expTimeView = findViewById(R.id.tv_exp_time);
        cancelView = findViewById(R.id.tv_cancel);
        payTipView = findViewById(R.id.tv_pay_tip);
        selectTipView = findViewById(R.id.tv_select_tip);
        recyclerView = findViewById(R.id.recyclerView);
        personLayout = findViewById(R.id.ll_person);
        payView = findViewById(R.id.tv_pay);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new PriceAdapter());

        findViewById(R.id.tv_pay).setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // New mode has no existing order, so the holder section and pay tip are hidden and only
        // price strategies are fetched.
        if (!orderMode) {
            payView.setText(StringUtils2.getString(R.string.common_ctrl_subscription));//修改按钮文案
            personLayout.setVisibility(View.GONE);
            viewModel.loadPriceStrategies(appId);
            payTipView.setVisibility(View.GONE);
        } else {
            viewModel.loadOrderInfo(orderId, appId);
        }

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getOrderInfo().observe(this, this::showOrderInfo);
        viewModel.getPriceList().observe(this, this::onPricePartsLoaded);
        // Any emitted value closes the screen after a success toast; the code itself is ignored.
        viewModel.getSizeLiveData().observe(this, code -> { ToastUtil.showCustomToastRes(R.string.common_tip_sus); finish(); });

    }

    /**
     * A null result is treated as a load failure: it shows an error toast and closes the screen.
     */
    private void showOrderInfo(GameOrderInfo orderInfo) {
        if (orderInfo != null) {
            this.orderInfo = orderInfo;
            if (orderMode) {
                showOrderRelation(orderInfo.getUserOrderRelation());
            }
            // Price tiers are added in both modes, after the header is filled in order mode.
            appendPriceParts(orderInfo.getGoodsPriceList());
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            finish();
        }
    }

    private void onPricePartsLoaded(List<GameOrderInfo.PricePart> parts) {
        appendPriceParts(parts);
    }

    private void showOrderRelation(GameOrderInfo.UserOrderRelation detail) {
        if (detail != null) {
            nameView.setText(detail.getGoodsName());
            this.goodsId = detail.getGoodsId();
            this.appId = detail.getAppid();
            priceView.setText("$" + detail.getAmount());
            // Status 5 shows the expired wording in red and hides the cancel action; any other
            // status shows the normal expiry wording in gray.
            if (detail.getStatus() == 5){
                expTimeView.setText(StringUtils2.format(R.string.wallet_txt_game_exp,
                        new Object[]{TimeUtil.formatTime(detail.getEndTime() / 1000)}));
                expTimeView.setTextColor(getResources().getColor(R.color.color_red));
                cancelView.setVisibility(View.GONE);
            }else{
                expTimeView.setText(StringUtils2.format(R.string.wallet_txt_game_exp_time,
                        new Object[]{TimeUtil.formatTime(detail.getEndTime() / 1000)}));
                expTimeView.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
            }
            ImageUtils.loadImageWithDefault(imageView, detail.getImageUrl());
        }
    }

    private void appendPriceParts(List<GameOrderInfo.PricePart> parts) {
        if (parts != null) {
            pricePartList.addAll(parts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.tv_pay) {//去支付
            if (orderMode) {
                // In order mode, payment needs the loaded relation, because its status and times
                // decide the start time below.
                if (orderInfo == null || orderInfo.getUserOrderRelation() == null) return;
            }
            // Also covers an empty tier list, where index 0 is out of range and the tap does
            // nothing.
            if (selectedIndex >= pricePartList.size()) return;
            GameOrderInfo.PricePart selectPrice = pricePartList.get(selectedIndex);
            long s;
            if (!orderMode){
                s = selectPrice.getNowTime();
            }else{
                GameOrderInfo.UserOrderRelation relation = orderInfo.getUserOrderRelation();
                // An expired order (status 5) starts again from the current time, while an active
                // one is extended from its current end time. For example, endTime 1000 with an
                // effectiveTime of 500 gives the period 1000 to 1500.
                if (relation.getStatus() == 5){
                    s = relation.getNowTime();
                }else{
                    s = relation.getEndTime();
                }
            }
            SubscriptionPayActivity.start(this, s, s + selectPrice.getEffectiveTime(),
                    selectPrice.getGoodsName(), selectPrice.getPrice(),
                    appId, goodsId, selectPrice.getId());//价格档位中的ID
            finish();
        } else if (viewId == R.id.tv_cancel) {//取消订阅
            if (orderInfo != null && orderInfo.getUserOrderRelation() != null) {
                GameOrderInfo.UserOrderRelation orderDetail = orderInfo.getUserOrderRelation();
                // Cancel uses the ids from the loaded relation rather than this activity's appId
                // and goodsId fields.
                viewModel.cancelOrder(orderDetail.getAppid(), orderDetail.getGoodsId(), orderDetail.getOrderId());
            }
        }
    }

    class PriceAdapter extends RecyclerView.Adapter<PriceViewHolder> {

        @NonNull
        @Override
        public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PriceViewHolder(LayoutInflater.from(SubscriptionEditActivity.this).inflate(R.layout.item_subscription_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
            GameOrderInfo.PricePart pricePart = pricePartList.get(position);
            holder.nameView.setText(pricePart.getPricingStrategyName());
            holder.priceView.setText("$" + pricePart.getPrice());
            if (position == selectedIndex) {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_bind_bank_selected));
            } else {
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_bind_bank_default));
            }
            // The position is captured when the row is bound and is used as the new selection when
            // the row is tapped.
            holder.itemView.setOnClickListener(v -> selectItem(position, v));
        }

        /**
         * Refreshes only the old and new rows. For example, moving the selection from 0 to 2
         * rebinds rows 0 and 2 and swaps their backgrounds.
         */
        private void selectItem(int position, View v) {
            int lastSelect = selectedIndex;
            selectedIndex = position;
            adapter.notifyItemChanged(lastSelect);
            adapter.notifyItemChanged(selectedIndex);

        }

        @Override
        public int getItemCount() {
            return pricePartList.size();
        }
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;

        public PriceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
        }
    }

}
