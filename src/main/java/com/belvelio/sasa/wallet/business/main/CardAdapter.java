/*
 * Renders the wallet's linked cards in a RecyclerView, one row per key of a map whose entries hold
 * one or more cards, or a single no-link placeholder row when the map is null or empty.
 * getItemViewType picks one of three layouts from the map and the group's first card,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Rows are found
 * by converting the key set to an array, so the map's iteration order must stay the same between
 * these calls. Linked rows let the user switch between two cards with radio buttons. Each switch
 * rebinds the row, rewrites the in-memory isSelect flags and saves the choice through
 * WalletBindCardDao, while taps are forwarded to an OnCardActionListener.
 */
package com.belvelio.sasa.wallet.business.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.PriceEditText;
import com.belvelio.sasa.wallet.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class CardAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Keyed groups of cards, held by reference and not copied; a row's position indexes this map's
     * key order, so the owner must notify the adapter after changing it.
     */
    private final Map<String, ArrayList<WalletBindCard>> cardsByKey;
    /**
     * Optional; every tap handler checks it for null, so taps are ignored until it is set.
     */
    private OnCardActionListener listener;

    public CardAdapter(Context context, Map<String, ArrayList<WalletBindCard>> cardsByKey) {
        this.context = context;
        this.cardsByKey = cardsByKey;
    }

    public void setOnCardActionListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 1 for the placeholder when the map is null or empty, and 2 when the group's first
     * card has a numeric openPaymentId above 4 (for example "5"). Otherwise it returns 0,
     * including for a non-numeric or null id or an empty group, because the exception from
     * parseInt or get(0) is caught and falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(cardsByKey == null || cardsByKey.size() == 0){
            return 1;
        }

        Object[] array = cardsByKey.keySet().toArray();
        ArrayList<WalletBindCard> list = cardsByKey.get((String) array[position]);

        try {
            int id = Integer.parseInt(list.get(0).getOpenPaymentId());
            if(id > 4){
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // View type 0 inflates the linked-card layout, 1 the no-link placeholder, and any other
        // value the Mastercard layout.
        if(viewType == 0){
            itemView = inflater.inflate(R.layout.view_wallet_linked, parent, false);
            return new LinkedCardViewHolder(itemView);
        } else if(viewType == 1){
            itemView = inflater.inflate(R.layout.view_wallet_no_link, parent, false);
            return new NoLinkViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.view_mastercard_card, parent, false);
            return new MastercardViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof LinkedCardViewHolder){
            LinkedCardViewHolder viewHolder = ((LinkedCardViewHolder) holder);
            // Same key lookup as getItemViewType; both must see the map in the same key order for
            // a position to name the same group.
            Object[] array = cardsByKey.keySet().toArray();
            ArrayList<WalletBindCard> list = cardsByKey.get((String) array[position]);

            // With two or more cards, the radio group shows the currencies of the first two cards
            // only; with one card, a plain text label replaces the group.
            if(list.size() > 1){
                viewHolder.currencyGroup.setVisibility(View.VISIBLE);
                viewHolder.oneCurrencyText.setVisibility(View.GONE);
                if(list.get(0).getCardInfo() != null){
                    viewHolder.currencyRadio1.setText(list.get(0).getCardInfo().getCurrencyName());
                }

                if(list.get(1).getCardInfo() != null){
                    viewHolder.currencyRadio2.setText(list.get(1).getCardInfo().getCurrencyName());
                }

            } else {
                viewHolder.currencyGroup.setVisibility(View.GONE);
                viewHolder.oneCurrencyText.setVisibility(View.VISIBLE);
                WalletCardInfo cardInfo = list.get(0).getCardInfo();
                if(cardInfo != null){
                    viewHolder.oneCurrencyText.setText(cardInfo.getCurrencyName());
                }
            }

            // A single card is always index 0. Otherwise the first of the first two cards with
            // isSelect == 1 is used, and -1 means neither is marked.
            int defaultPos;
            if(list.size() == 1){
                defaultPos = 0;
            } else {
                defaultPos = -1;
                for(int i=0;i<list.size() && i<2;i++){
                    WalletBindCard card = list.get(i);
                    if(card.getIsSelect() == 1){
                        defaultPos = i;
                        break;
                    }
                }
            }

            // 没有选中项时，按第一张卡的默认币种决定选中位置
            if(defaultPos == -1){
                // Only reached with two or more cards. Without card info on the first card, the
                // second card is chosen; otherwise a default currency of 1 on the first card picks
                // index 0 and any other value picks index 1.
                if(list.get(0).getCardInfo() == null){
                    defaultPos = 1;
                } else {
                    defaultPos = (list.get(0).getCardInfo().getDefaultCurrency() == 1) ? 0 : 1;
                }
            }
            // Binding also marks and persists the chosen card as selected, so every bind of this
            // row writes to the database.
            bindLinkedCard(viewHolder, list, defaultPos);

        } else if(holder instanceof MastercardViewHolder){
            Object[] array = cardsByKey.keySet().toArray();
            ArrayList<WalletBindCard> list = cardsByKey.get((String) array[position]);
            WalletBindCard card = list.get(0);

            // Horizontal padding of 15dp is set only when the left padding differs, so rebinding a
            // recycled holder skips a redundant setPadding.
            int padding = ScreenUtil.dpToPx(15.0f);
            MastercardViewHolder viewHolder = ((MastercardViewHolder) holder);
            if(viewHolder.itemView.getPaddingLeft() != padding){
                viewHolder.itemView.setPadding(padding, 0, padding, 0);
            }

            String mobile = card.getMobile();
            if(TextUtils.isEmpty(mobile)){
                viewHolder.cardNumberText.setText("");
            } else {
                StringBuilder builder = new StringBuilder();
                // Masks all but the last group of digits, whose length is length % 4, or 4 when
                // the length divides evenly. For "1234567890" (10 chars), count is 2 and offset is
                // 8, giving "********90". The regex then puts a space after every 4-character run
                // that is not at the end, giving "**** **** 90".
                int count = mobile.length() % 4;
                count = (count == 0) ? 4 : count;
                int offset = mobile.length() - count;
                for (int i = 0;i < offset;i++){
                    builder.append("*");
                }

                mobile = builder.append(mobile.substring(offset)).toString();
                mobile = mobile.replaceAll(".{4}(?!$)", "$0 ");
                viewHolder.cardNumberText.setText(mobile);
            }

        } else {
            NoLinkViewHolder viewHolder = ((NoLinkViewHolder) holder);
            // The placeholder row never reads the map, which may be empty here; its link text asks
            // the listener to refresh.
            viewHolder.linkText.setOnClickListener(this::onLinkClick);
        }
    }

    private void onLinkClick(View v) {
        if(listener != null){
            listener.onRefreshClick();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindLinkedCard(LinkedCardViewHolder viewHolder, ArrayList<WalletBindCard> list, int position){
        WalletBindCard card = list.get(position);
        WalletCardInfo cardInfo = card.getCardInfo();

        for(WalletBindCard buildCard : list){
            buildCard.setIsSelect(0);
        }
        card.setIsSelect(1);

        // Runs selectCard on an io thread; the emitter never emits, so the subscription serves
        // only to move the database write off the main thread.
        Observable.create((ObservableOnSubscribe<Long>) emitter -> {
            WalletBindCardDao.getInstance().selectCard(card.getBingId(), card.getOpenPaymentId());
        }).subscribeOn(Schedulers.io()).subscribe();

        if(cardInfo != null){

            String key = ImageUtils.currencyTypeCacheKey(cardInfo.getBankCardLogo());
            // Tagging the icon with the cache key before any async load lets the later callback
            // check that the holder still shows this card. A recycled holder gets a new tag, so a
            // stale bitmap is dropped.
            viewHolder.cardTypeIcon.setTag(key);
            Bitmap bitmap = ImageUtils.getCachedBitmap(key);
            // On a cache miss, Glide loads the logo, the bitmap is scaled and cached under the key
            // on an io thread, and it is set on the icon on the main thread.
            if(bitmap == null){

                Glide.with(context)
                        .asBitmap()
                        .load((Object) ImageUtils.toGlideUrl(cardInfo.getBankCardLogo()))
                        .into(new SimpleTarget<Bitmap>() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {

                                // 缩放到 15dp 高度后缓存
                                Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {

                                    int height = resource.getHeight();
                                    // Both axes use the ratio of 15dp in pixels to the bitmap
                                    // height, keeping the aspect ratio. If 15dp is 45px, a 200x90
                                    // logo gets scale 0.5 and becomes 100x45.
                                    float scale = ScreenUtil.dpToPx(15.0f) / (height * 1.0f);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    Bitmap scaled = Bitmap.createBitmap (resource, 0, 0,
                                            resource.getWidth(),
                                            height, matrix, false);
                                    ImageUtils.cacheBitmap(scaled, key);
                                    emitter.onNext(scaled);

                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(obj -> {
                                            // A reference comparison: the tag and key are the same
                                            // String object only while this bind's key is still on
                                            // the view.
                                            if(obj != null && viewHolder.cardTypeIcon.getTag() == key){
                                                viewHolder.cardTypeIcon.setImageBitmap(obj);
                                            }
                                        });
                            }
                        });
            } else {
                viewHolder.cardTypeIcon.setImageBitmap(bitmap);
            }

            viewHolder.areaText.setText(cardInfo.getCountryShortName());
            viewHolder.currencyTypeText.setText(cardInfo.getCurrencyName());
            viewHolder.currencyTypeText.setBackground(GradientUtil.createRoundedBackground(context, cardInfo.getCurrencyColor(), 5));

            // The listener is removed before setChecked, so the programmatic check does not call
            // onCurrencyChanged and rebind recursively. Index 1 checks the second radio and any
            // other index checks the first.
            viewHolder.currencyGroup.setOnCheckedChangeListener(null);
            if(position == 1){
                viewHolder.currencyRadio2.setChecked(true);
            } else {
                viewHolder.currencyRadio1.setChecked(true);
            }
            viewHolder.cardNoText.setText("+" + cardInfo.getCountryCode() + " " + StringUtils2.formatMobile(card.getMobile()));
        }

        // Attached after the radio state is set, whether or not card info exists, so the next user
        // check rebinds the row with the other card.
        viewHolder.currencyGroup.setOnCheckedChangeListener((group, checkedId) -> onCurrencyChanged(viewHolder, list, group, checkedId));

        String updateTime = card.getUpdateTime();
        // An empty or "0" update time masks the balance with asterisks and clears the time text;
        // otherwise the stored money and the formatted time are shown.
        if(TextUtils.isEmpty(updateTime) || "0".equals(updateTime)){
            viewHolder.balanceInput.setText("******");
            viewHolder.balanceTimeText.setText("");
        } else {
            viewHolder.balanceInput.setText(card.getMoney());
            viewHolder.balanceTimeText.setText(TimeUtil.formatDateTime(updateTime));
        }

        // The refresh icon carries the selected card, so onCardClick can hand it to the listener
        // without another lookup.
        viewHolder.refreshIcon.setTag(list.get(position));
        viewHolder.refreshIcon.setOnClickListener(this::onCardClick);
    }

    private void onCurrencyChanged(LinkedCardViewHolder viewHolder, ArrayList list, RadioGroup group, int checkedId) {
        // rb_1 selects the first card and any other checked id selects the second; the whole row
        // is then rebound with that choice.
        if(checkedId == R.id.rb_1){
            bindLinkedCard(viewHolder, list, 0);
        } else {
            bindLinkedCard(viewHolder, list, 1);
        }
    }

    private void onCardClick(View v) {
        if(listener != null){
            listener.onCardClicked((WalletBindCard) v.getTag());
        }
    }

    static class MastercardViewHolder extends RecyclerView.ViewHolder {
        View cardView;
        TextView cardNumberText;

        public MastercardViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNumberText = itemView.findViewById(R.id.tv_card_num);
            cardView = itemView.findViewById(R.id.rl_card);
        }
    }

    static class NoLinkViewHolder extends RecyclerView.ViewHolder {
        TextView linkText;

        public NoLinkViewHolder(@NonNull View itemView) {
            super(itemView);
            linkText = itemView.findViewById(R.id.tv_nolink_view_link);
        }
    }

    /**
     * Views of the linked-card layout, looked up once per holder so bindLinkedCard can reuse them
     * on every rebind.
     */
    static class LinkedCardViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cardTypeIcon;
        private final TextView areaText;
        private final RadioGroup currencyGroup;
        private final RadioButton currencyRadio1;
        private final RadioButton currencyRadio2;
        private final TextView cardNoText;
        private final TextView currencyTypeText;
        private final TextView balanceTimeText;
        private final TextView oneCurrencyText;
        private final PriceEditText balanceInput;
        private final ImageView refreshIcon;

        public LinkedCardViewHolder(@NonNull View itemView) {
            super(itemView);
            cardTypeIcon = itemView.findViewById(R.id.tv_card_type);
            areaText = itemView.findViewById(R.id.tv_card_area);
            currencyGroup = itemView.findViewById(R.id.rg_select_currency);
            currencyRadio1 = itemView.findViewById(R.id.rb_1);
            currencyRadio2 = itemView.findViewById(R.id.rb_2);
            cardNoText = itemView.findViewById(R.id.tv_card_no);
            currencyTypeText = itemView.findViewById(R.id.tv_currency_type);
            balanceTimeText = itemView.findViewById(R.id.tv_balance_time);
            oneCurrencyText = itemView.findViewById(R.id.tv_one_currency);
            balanceInput = itemView.findViewById(R.id.tv_balance);
            refreshIcon = itemView.findViewById(R.id.iv_refresh);
        }
    }

    @Override
    public int getItemCount() {
        // One row is reported for a null or empty map so the no-link placeholder shows; otherwise
        // there is one row per key.
        return (cardsByKey == null || cardsByKey.size() == 0) ? 1 : cardsByKey.size();
    }

    /**
     * onRefreshClick fires from the placeholder's link text; onCardClicked fires from the refresh
     * icon with that row's selected card.
     */
    public interface OnCardActionListener {
        void onRefreshClick();
        void onCardClicked(WalletBindCard card);
    }
}
