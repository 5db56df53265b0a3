/*
 * Shows the user's bindable cards grouped by bank in an expandable list, lets them pick one card,
 * and routes that choice either to the input screen or to a hosted web page. The three start
 * methods choose the flow. startWithPhone goes straight to PasswordActivity.startBind, startForget
 * skips the password gate, and startWithIds limits the list to given card ids. Cards load
 * asynchronously from WalletCardInfoDao into cardsByBank, with bankNames mirroring its key order
 * for adapter positions and expandedStates keyed by bank name. A password returned under request
 * code 10 is kept in password and passed to whichever screen comes next.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.password.PasswordActivity;
import com.belvelio.sasa.wallet.view.ItemBindCardPartView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2BindSelectBankTypeActivity extends AbsLifecycleActivity<BindEcoCashViewModel> {

    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * A LinkedHashMap keeps the DAO's group order, so rebuilding bankNames from keySet gives
     * stable adapter positions.
     */
    private Map<String, List<WalletCardInfo>> cardsByBank = new LinkedHashMap<>();
    /**
     * A missing key counts as expanded, and only an explicit false collapses a group.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();
    /**
     * Adapter position n shows the bank at bankNames.get(n); updateCards rebuilds this whenever
     * cardsByBank changes.
     */
    private List<String> bankNames = new ArrayList<>();
    /**
     * One selection across all groups, matched to rows by openPaymentId when binding.
     */
    private WalletCardInfo selectedCard;
    private TextView nextButton;
    private View rootLayout;
    private String[] ids;
    private boolean isForget;
    /**
     * Set only from the "pwd" extra of a successful request-10 result; otherwise it stays null and
     * is passed on as null.
     */
    private String password;
    /**
     * Defaults to 1 when the extra is absent; only 2 changes the flow in initViews.
     */
    private int type;
    private String bindingId;

    /**
     * With isForget true, checkBindStatus skips the password prompt even when walletStatus is
     * non-zero.
     */
    public static void startForget(Activity context, boolean isForget) {
        context.startActivity(new Intent(context, V2BindSelectBankTypeActivity.class).putExtra("isForget", isForget));
    }

    /**
     * The extra key "bingId" must match the key initViews reads.
     */
    public static void startWithPhone(Activity activity, String phone, String bindingId) {
        activity.startActivity(new Intent(activity, V2BindSelectBankTypeActivity.class)
                .putExtra("Type", 2)
                .putExtra("phone", phone)
                .putExtra("bingId", bindingId)
        );
    }

    /**
     * The varargs array travels as a String[] extra and is read back with getStringArrayExtra.
     */
    public static void startWithIds(Context context, String... ids) {
        Intent intent = new Intent(context, V2BindSelectBankTypeActivity.class);
        intent.putExtra("ids", ids);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_select_bank_type_v2);
        setTitleText(StringUtils2.getString(R.string.wallet_txt_bind));
        titleBar2.init();
        initViews();
    }

    private void initViews() {
        type = getIntent().getIntExtra("Type", 1);
        bindingId = getIntent().getStringExtra("bingId");
        ids = getIntent().getStringArrayExtra("ids");
        isForget = getIntent().getBooleanExtra("isForget", false);
        rootLayout = findViewById(R.id.ll_root);
        nextButton = findViewById(R.id.tv_next);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        nextButton.setOnClickListener(this::onNextClicked);

        // The phone flow bypasses the wallet-status check, and this branch neither hides nor
        // reveals rootLayout.
        if (type == 2){
            String phone = getIntent().getStringExtra("phone");
            PasswordActivity.startBind(this,phone,bindingId);
        }else if (AppConfig.walletStatus == 0) {
            rootLayout.setVisibility(View.GONE);
            viewModel.fetchWalletInfo();
        } else {
            checkBindStatus();
        }
        // Card loading runs whatever branch ran above; both callbacks replace the whole model
        // through updateCards.
        if (ids != null && ids.length > 0) {
            WalletCardInfoDao.getInstance().loadGroupedCards(cardsByBank -> {
                onCardsByIdsLoaded(cardsByBank);
            }, ids);
        } else {
            WalletCardInfoDao.getInstance().loadGroupedDisplayCards(cardsByBank -> {
                onCardsLoaded(cardsByBank);
            });
        }

    }

    private void onNextClicked(View view) {
        if (selectedCard != null) {
            if(!TextUtils.isEmpty(selectedCard.getOpenPaymentId())) {
                // Example: an openPaymentId of "3" goes to the input screen, "46" does nothing,
                // and "12" asks for a hosted page. This local type shadows the field.
                int type = Integer.valueOf(selectedCard.getOpenPaymentId());
                if(type < 5) {
                    BindEcoCashInputActivity.start(V2BindSelectBankTypeActivity.this, selectedCard, password, isForget);
                    finish();
                } else if(type !=46){
                    // The URL arrives later on redirectUrlLiveData and is handled by openWebPage.
                    viewModel.addCardHostedPage();
                }
            }
        }
    }

    private void onCardsByIdsLoaded(Map<String, List<WalletCardInfo>> cards) {
        updateCards(cards);
    }

    private void onCardsLoaded(Map<String, List<WalletCardInfo>> cards) {
        updateCards(cards);
    }

    /**
     * expandedStates is cleared so every group starts expanded after a reload, while selectedCard
     * is kept.
     */
    private void updateCards(Map<String, List<WalletCardInfo>> cards) {
        this.cardsByBank.clear();
        this.cardsByBank.putAll(cards);
        expandedStates.clear();
        bankNames.clear();
        bankNames.addAll(this.cardsByBank.keySet());

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getWalletInfoLiveData().observe(this, this::onStatusLoaded);
        viewModel.redirectUrlLiveData.observe(V2BindSelectBankTypeActivity.this, this::openWebPage);
    }

    private void onStatusLoaded(WalletInfoModel walletInfoModel) {
        AppConfig.walletStatus = walletInfoModel.getStatus();
        checkBindStatus();
    }

    /**
     * A null or empty URL is ignored. Otherwise the web screen receives the status, password and
     * isForget flag, and this screen closes.
     */
    private void openWebPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebParamsBuilder paramsBuilder = new WebParamsBuilder();
        paramsBuilder.setLoadUrl(url);
        paramsBuilder.setTitle(StringUtils2.getString(R.string.wallet_txt_bind));

        WebViewActivity.start(V2BindSelectBankTypeActivity.this, paramsBuilder, AppConfig.walletStatus, password, isForget);
        finish();
    }

    private void checkBindStatus() {
        if (AppConfig.walletStatus != 0 && !isForget) {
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
        if (requestCode == 10) {
            // A RESULT_OK without data is treated like a cancel and closes the screen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                password = data.getStringExtra("pwd");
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
     * Callers check that ids has exactly one entry, so ids[0] exists. A missing local card shows
     * an error toast.
     */
    private void bindSingleCard() {
        WalletCardInfo walletCardInfo = viewModel.getLocalCard(ids[0]);
        if (walletCardInfo != null) {
            BindEcoCashInputActivity.start(V2BindSelectBankTypeActivity.this, walletCardInfo, password, isForget);
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
            finish();
        }
        finish();
    }

    /**
     * Called only after a card tap; the button's initial state comes from the layout.
     */
    private void updateNextButton() {
        nextButton.setEnabled(selectedCard != null);
        nextButton.setClickable(selectedCard != null);
    }

    /**
     * Starting from the arrow's current rotation lets a quick second toggle reverse smoothly over
     * 200 ms.
     */
    private void rotateArrow(View view, float toRotation) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                view, "rotation",
                view.getRotation(),
                toRotation
        );
        animator.setDuration(200);
        animator.start();
    }

    /**
     * One bank group row: icon, name and arrow, a container of per-card child views, a gap view
     * and an unused checkbox.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView arrow;
        TextView nameText;
        CheckBox checkBox;
        View gapView;
        LinearLayout cardContainer, rootView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_img);
            arrow = itemView.findViewById(R.id.iv_right);
            nameText = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_choose);
            gapView = itemView.findViewById(R.id.view_gap);
            cardContainer = itemView.findViewById(R.id.ll_container);
            rootView = itemView.findViewById(R.id.ll_root);
        }
    }

    class GroupAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CardViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public CardViewHolder createItemHolder(@NonNull ViewGroup parent, int viewtype) {
            CardViewHolder bindingHolder = new CardViewHolder(LayoutInflater.from(V2BindSelectBankTypeActivity.this)
                    .inflate(R.layout.item_link_card_type_v2, parent, false));
            return bindingHolder;
        }

        /**
         * Each bind rebuilds all child views of the group. The icon and bank name come from the
         * first card, so every group needs at least one card. isTrue marks the group holding the
         * selected card and turns its background blue. disEnableCount counts cards whose status is
         * not 1; if that equals the child count, the bank name is drawn in the light color. Only
         * status-1 cards get the click listener.
         */
        public void bindItem(@NonNull CardViewHolder holder, int position) {
            String bankName = bankNames.get(position);
            List<WalletCardInfo> cards = cardsByBank.get(bankName);
            WalletCardInfo mainCard = cards.get(0);

            // 设置银行图标
            ImageUtils.loadImageWithDefault(holder.icon, mainCard.getBankCardIcon());

            // 添加卡片子项
            holder.cardContainer.removeAllViews();
            boolean isTrue = false;
            int disEnableCount = 0;
            for (WalletCardInfo card : cards) {
                ItemBindCardPartView itemCardPartView = new ItemBindCardPartView(V2BindSelectBankTypeActivity.this);
                itemCardPartView.setImage(card.getNewBankCardLogo());
                itemCardPartView.setCardName(card.getNickName());
                itemCardPartView.setTag(card);
                itemCardPartView.setShowGap(View.VISIBLE);

                if (selectedCard != null && TextUtils.equals(selectedCard.getOpenPaymentId(), card.getOpenPaymentId())) {
                    isTrue = true;
                    itemCardPartView.setChecked(true);

                } else {
                    itemCardPartView.setChecked(false);
                }
                if (card.getBankCardStatus() == 1) {
                    itemCardPartView.setOnClickListener(cardClickListener);
                    itemCardPartView.setChooseEnabled(true);
                } else {
                    disEnableCount = disEnableCount + 1;
                    itemCardPartView.setOnClickListener(null);
                    itemCardPartView.setChooseEnabled(false);
                }
                holder.cardContainer.addView(itemCardPartView);
            }


            holder.rootView.setBackgroundDrawable(isTrue ? getResources().getDrawable(R.drawable.bg_blue_10) : getResources().getDrawable(R.drawable.bg_gray_10));

            int childCount = holder.cardContainer.getChildCount();

            // The last card hides its gap so no separator trails the group.
            ItemBindCardPartView child = (ItemBindCardPartView) holder.cardContainer.getChildAt(childCount - 1);
            child.setShowGap(View.GONE);

            if (disEnableCount == childCount) {
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color_light));
                holder.nameText.setText(mainCard.getBankCardName());
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
                holder.nameText.setText(mainCard.getBankCardName());
            }

            holder.itemView.setOnClickListener(null);

            // A null entry means the group was never toggled, so it is shown expanded with the
            // arrow at -90.
            if (expandedStates.get(bankName) != null && !expandedStates.get(bankName)) {
                holder.cardContainer.setVisibility(View.GONE);
                holder.arrow.setRotation(90);
            } else {
                holder.cardContainer.setVisibility(View.VISIBLE);
                holder.arrow.setRotation(-90);
            }


            // 设置展开/收起点击事件
            holder.itemView.setOnClickListener(v ->
                    toggleBank(holder, bankName, v));

            holder.checkBox.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            // The gap follows the container, so a collapsed group has no gap.
            holder.gapView.setVisibility(holder.cardContainer.getVisibility());
        }

        /**
         * Changes the views directly and records the new state in expandedStates, so a later
         * rebind keeps the group open or closed; 90 means collapsed and -90 expanded.
         */
        private void toggleBank(CardViewHolder holder, String bankName, View v) {
            if (holder.cardContainer.getVisibility() == View.VISIBLE) {
                holder.cardContainer.setVisibility(View.GONE);
                holder.gapView.setVisibility(View.GONE);
                expandedStates.put(bankName, false);
                rotateArrow(holder.arrow, 90f);
            } else {
                holder.cardContainer.setVisibility(View.VISIBLE);
                holder.gapView.setVisibility(View.VISIBLE);
                expandedStates.put(bankName, true);
                rotateArrow(holder.arrow, -90f);
            }
        }

        @Override
        public int getItemCount() {
            return bankNames.size();
        }
    }

    /**
     * Tapping the checked card clears the selection, and tapping any other card selects it.
     * notifyDataSetChanged then rebinds every group, which unchecks the old card in other groups
     * and updates their backgrounds.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ItemBindCardPartView) {
                ItemBindCardPartView itemBindCardPartView = (ItemBindCardPartView) v;
                if (itemBindCardPartView.isChecked()) {
                    selectedCard = null;
                    itemBindCardPartView.setChecked(false);
                } else {
                    selectedCard = (WalletCardInfo) itemBindCardPartView.getTag();
                    itemBindCardPartView.setChecked(true);
                }
                updateNextButton();
                adapter.notifyDataSetChanged();
            }
        }
    };
}
