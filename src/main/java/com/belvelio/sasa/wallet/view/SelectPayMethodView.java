/*
 * Shows the user's bound wallet cards as a horizontal carousel that snaps one card per page, with
 * a circle indicator, and tracks which card is selected. setData copies the given cards, refreshes
 * the list and then moves to the card WalletBindCardManager reports as selected. Scrolling updates
 * selectedIndex, rebinds the rows so the green stroke follows the current card, and reports the
 * new card through ScrollCallBack. getSelectCard and getSelectAccount both read selectedIndex, so
 * they reflect the last scroll or setSelect call.
 */
package com.belvelio.sasa.wallet.view;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardManager;
import com.belvelio.sasa.common.util.ShapeUtil;
import com.belvelio.sasa.common.util.PhoneUtil;
import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.common.view.indicator.CircleIndicator2;
import com.belvelio.sasa.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description：选择支付方式view
 */
public class SelectPayMethodView extends LinearLayout {
    /**
     * Built and wired once in initView; every constructor calls initView, so this is set before
     * any public method runs.
     */
    private RecyclerView cardRecycler;
    private CardAdapter adapter;
    /**
     * Read only when a row is bound, so changing it affects rows bound afterwards, not rows
     * already on screen.
     */
    private boolean showCurrencyName;
    /**
     * Owned list that setData clears and refills; the adapter and all getters read it, so it must
     * stay in step with adapter notifications.
     */
    private List<WalletBindCard> cards = new ArrayList<>();
    /**
     * Index into cards of the highlighted card; it starts at 0 and is not reset by setData, so it
     * can point past the end of a shorter list.
     */
    private int selectedIndex = 0;
    private ScrollCallBack scrollCallBack;

    public SelectPayMethodView(Context context) {
        super(context);
        initView();
    }

    public SelectPayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectPayMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Finds the first card whose getBingId equals the given card's and jumps to it without
     * animation; if none matches, the scroll position and selectedIndex stay as they were.
     */
    public void setSelect(WalletBindCard bindCard) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getBingId().equals(bindCard.getBingId())) {
                cardRecycler.scrollToPosition(i);
                selectedIndex = i;
                return;
            }
        }
    }

    public void setData(List<WalletBindCard> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
        // The adapter is notified before setSelect so the RecyclerView already knows the new item
        // count when it is asked to scroll.
        adapter.notifyDataSetChanged();
        setSelect(WalletBindCardManager.getInstance().getSelectedCard());
    }

    public void setScrollCallBack(ScrollCallBack scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }

    public void setShowCurrencyName(boolean showCurrencyName) {
        this.showCurrencyName = showCurrencyName;
    }

    public WalletBindCard getSelectCard() {
        // Guards the range, e.g. an empty list with selectedIndex 0 returns null instead of
        // throwing.
        if (cards.size() <= selectedIndex) {
            return null;
        }
        return cards.get(selectedIndex);
    }

    public WalletBindCard getSelectAccount() {
        if (cards.size() <= selectedIndex) {
            return null;
        }
        // Returns the manager's record for the selected card's bind id rather than the list
        // element itself.
        return WalletBindCardManager.getInstance().getAccountByBindId(cards.get(selectedIndex).getBingId());
    }

    private void initView() {
        inflate(getContext(), R.layout.view_select_pay_method, this);
        cardRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        final CircleIndicator2 indicator = (CircleIndicator2) findViewById(R.id.indicator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecycler.setLayoutManager(layoutManager);
        // PagerSnapHelper settles the horizontal list on one card at a time, which is what makes
        // one card count as selected.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(cardRecycler);
        adapter = new CardAdapter();
        cardRecycler.setAdapter(adapter);
        indicator.a(cardRecycler, pagerSnapHelper);
        // Registering the indicator's observer lets it react when the adapter reports data
        // changes.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        cardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step; the early return below skips the full rebind and
                // callback until the position returned by indicator.a actually differs.
                int positions = indicator.a(recyclerView.getLayoutManager());
                if (selectedIndex == positions) {
                    return;
                }
                selectedIndex = positions;
                // Rebinds all rows so the old card loses the green stroke and the new one gains
                // it.
                adapter.notifyDataSetChanged();
                if (scrollCallBack != null) {
                    scrollCallBack.scrollCallBack(cards.get(positions));
                }
            }
        });

    }

    /**
     * Creates only CardViewHolder instances, which is why onBindViewHolder can cast the raw
     * holder.
     */
    class CardAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            // Passing parent gives the item correct layout params, while false leaves attaching to
            // the RecyclerView.
            return new CardViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_view_select_pay_method, parent, false));
        }

        public void bindCard(CardViewHolder holder, int position) {
            WalletBindCard card = cards.get(position);
            WalletCardInfo bankInfo = card.getCardInfo();
            // The highlight is chosen only by comparing position with selectedIndex, so a change
            // of selection shows only after the row is rebound.
            holder.rlItem.setBackground(getResources().getDrawable(position == selectedIndex ? R.drawable.bt_corner_stroke_green_10 : R.drawable.bt_corner_stroke_gray_10));
            // A card without card info gets its logo, texts and currency label cleared.
            if (bankInfo == null) {
                holder.ivLogo.setImageDrawable(null);
                holder.tvName.setText("");
                holder.tvNo.setText("");
                holder.tvCurrencyType.setVisibility(GONE);
                return;
            }
            ImageLoadUtil.loadImage(holder.ivLogo, bankInfo.getBankCardImage());
            // For example, a card name and short country name are joined with one space.
            holder.tvName.setText(bankInfo.getBankCardName() + " " + bankInfo.getCountryShortName());
            // The number line is a plus sign, the country code, a space, then the mobile as
            // formatted by PhoneUtil.
            holder.tvNo.setText("+" + bankInfo.getCountryCode() + " " + PhoneUtil.formatMobile(card.getMobile()));
            if (showCurrencyName) {
                holder.tvCurrencyType.setVisibility(VISIBLE);
                holder.tvCurrencyType.setText(bankInfo.getCurrencyName());
                // The label's background is a rounded shape tinted with the currency's own colour.
                holder.tvCurrencyType.setBackground(ShapeUtil.createRoundBackground(getContext(), bankInfo.getCurrencyColor(), 5));
            } else {
                holder.tvCurrencyType.setVisibility(GONE);
            }
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLogo;
        private TextView tvName;
        private TextView tvNo;
        private RelativeLayout rlItem;
        private TextView tvCurrencyType;

        public CardViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNo = itemView.findViewById(R.id.tv_no);
            rlItem = itemView.findViewById(R.id.rl_item);
            tvCurrencyType = itemView.findViewById(R.id.tv_currency_type);
        }
    }

    /**
     * Called from the scroll listener only when the selected position changes, with the newly
     * selected card.
     */
    public interface ScrollCallBack {
        void scrollCallBack(WalletBindCard selectedBankCard);
    }

}
