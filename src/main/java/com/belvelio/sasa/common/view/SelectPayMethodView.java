/*
 * Shows the bound WalletBindCard entries as a horizontal carousel that pages one card at a time,
 * with a dot indicator. Every card is shown with its bank name, country, phone number and an
 * optional currency label. selectedIndex is shared by the scroll listener, the adapter and the
 * getters. A snap to a new page updates it, rebinds all items so the green outline moves, and
 * passes the new card to ScrollListener. setData replaces the list and selects the top card from
 * WalletBindCardDao.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.indicator.CircleIndicator2;

import java.util.ArrayList;
import java.util.List;

public class SelectPayMethodView extends LinearLayout {

    private RecyclerView recyclerView;
    /**
     * The adapter reads this list directly, and setData replaces all of its contents.
     */
    private List<WalletBindCard> cards = new ArrayList<>();
    private boolean showCurrencyName;
    /**
     * Starts at 0 and is not reset when data is replaced, so the getters check it against the
     * size.
     */
    private int selectedIndex = 0;
    TextView nameView;
    private ScrollListener scrollListener;
    private CardAdapter adapter;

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
     * Compares bind ids and stops at the first match. If no card matches, both the selection and
     * the scroll position stay as they were.
     */
    public void setSelect(WalletBindCard selectToken) {
        for (int i = 0; i < cards.size(); i++) {
            WalletBindCard walletBindCard = cards.get(i);
            if (walletBindCard.getBingId().equals(selectToken.getBingId())) {
                recyclerView.scrollToPosition(i);
                selectedIndex = i;
                break;
            }
        }

    }

    /**
     * The adapter sees the new items before setSelect scrolls to the top card.
     */
    public void setData(List<WalletBindCard> data) {
        this.cards.clear();
        this.cards.addAll(data);
        adapter.notifyDataSetChanged();
        setSelect(WalletBindCardDao.getInstance().getTopCard());
    }

    public void setScrollCallBack(ScrollListener scrollCallBack) {
        this.scrollListener = scrollCallBack;
    }


    public interface ScrollListener {
        void scrollCallBack(WalletBindCard walletBindCard);
    }

    /**
     * Nothing is rebound here; the value is read the next time bindCard runs.
     */
    public void setShowCurrencyName(boolean showCurrencyName) {
        this.showCurrencyName = showCurrencyName;
    }


    public WalletBindCard getSelectCard() {
        // For example, with 2 cards and selectedIndex 2, or with an empty list, this returns null
        // instead of throwing.
        if (cards.size() <= selectedIndex) {
            return null;
        }
        return cards.get(selectedIndex);
    }

    public WalletBindCard getSelectAccount() {
        if (cards.size() <= selectedIndex) {
            return null;
        }
        // Returns the WalletBindCardDao entry for the selected card's bind id, not the list item
        // itself.
        return WalletBindCardDao.getInstance().findSelectedCard(cards.get(selectedIndex).getBingId());
    }
    private void initView() {
        inflate(getContext(), R.layout.view_select_pay_method, this);
        recyclerView = findViewById(R.id.recyclerView);
        CircleIndicator2 indicator = findViewById(R.id.indicator);

         nameView = findViewById(R.id.tv_tv_name);

        // Horizontal scrolling plus PagerSnapHelper shows one card per page. The indicator shares
        // the snap helper, so its dot matches the snapped page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);

        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        indicator.attachToRecyclerView(recyclerView, pagerSnapHelper);

        // With this observer registered, the indicator redraws its dots when the card list
        // changes.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // onScrolled runs many times while dragging. The comparison below keeps the rebind
                // and callback to actual page changes.
                int currentIndex = indicator.getSnapPosition(recyclerView.getLayoutManager());
                if(selectedIndex == currentIndex) {
                    return;
                }
                selectedIndex = currentIndex;
                adapter.notifyDataSetChanged();
                if(scrollListener != null) {
                    // Only the card is passed to the listener, not its index.
                    scrollListener.scrollCallBack(cards.get(currentIndex));
                }
            }
        });
    }
    class CardAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCardViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder,position);
        }

        @NonNull
        public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_view_select_pay_method, parent, false));
        }


        public void bindCard(@NonNull CardViewHolder holder, int position) {
            WalletBindCard card = cards.get(position);
            WalletCardInfo bankCard = card.getCardInfo();
            // Only the item at selectedIndex gets the green outline; every other item gets grey.
            holder.itemLayout.setBackground(getResources().getDrawable(position == selectedIndex ? R.drawable.bt_corner_stroke_green_10 : R.drawable.bt_corner_stroke_gray_10));
            // A card without card info gets its logo, texts and currency label cleared.
            if(bankCard == null) {
                holder.logoView.setImageDrawable(null);
                holder.nameView.setText("");
                holder.numberView.setText("");
                holder.currencyView.setVisibility(GONE);
                return;
            }
            // The number line joins a plus sign, the country code and the formatted mobile. For
            // example, "+" with code 86 gives "+86 " followed by the mobile.
            ImageUtils.loadImageWithDefault(holder.logoView,bankCard.getBankCardImage());
            holder.nameView.setText(bankCard.getBankCardName() + " " + bankCard.getCountryShortName());
            holder.numberView.setText("+" + bankCard.getCountryCode() + " " + StringUtils2.formatMobile(card.getMobile()));
            // This branch sets the currency text, background and visibility.
            if(showCurrencyName) {
                holder.currencyView.setVisibility(VISIBLE);
                holder.currencyView.setText(bankCard.getCurrencyName());
                holder.currencyView.setBackground(GradientUtil.createRoundedBackground(getContext(),bankCard.getCurrencyColor(),5));
            }else {
                holder.currencyView.setVisibility(GONE);
            }

        }



        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    /**
     * Finds the item's views once, so each bind only fills them in.
     */
    class CardViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView logoView;
        private TextView nameView;
        private TextView numberView;
        private RelativeLayout itemLayout;
        private TextView currencyView;
        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            numberView = itemView.findViewById(R.id.tv_no);
            itemLayout = itemView.findViewById(R.id.rl_item);
            currencyView = itemView.findViewById(R.id.tv_currency_type);
        }
    }

}
