/*
 * Shows a mixed list of payment choices, balance entries and saved cards, using one row layout.
 * bindItemHolder checks each item's runtime type to choose the icon, the label and the click
 * handler, and sends both kinds to bindPaymentItem for drawing. It then marks the row from
 * selectedStates. Clicks go out unchanged, with the row's position, through
 * OnPayMethodClickListener; the shown code never changes selectedStates itself.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.SelectPayMethodBean;

import java.util.List;

public class SelectPayMethodAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> items;
    /**
     * Holds the selection flags, keyed by adapter position; a position with no entry reads as
     * false, so its indicator is hidden.
     */
    private SparseBooleanArray selectedStates;
    private OnPayMethodClickListener clickListener;

    /**
     * Receives the raw list object, either a balance bean or a card bean, so implementations must
     * check its type themselves.
     */
    public interface OnPayMethodClickListener {
        void onItemClick(Object item, int position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItemHolder((PayMethodViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @NonNull
    public PayMethodViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the adapter's stored context rather than the parent's, so context must be
        // set before the first row is created.
        return new PayMethodViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_select_pay_method_new, parent, false));
    }

    @SuppressLint("SetTextI18n")
    public void bindItemHolder(@NonNull PayMethodViewHolder holder, int position) {
        // The row kind is chosen with instanceof. An item of any other type gets no text, icon or
        // click handler; only the selection indicator is updated.
        if (items.get(position) instanceof SelectPayMethodBean.BalanceListBean) {

           SelectPayMethodBean.BalanceListBean balanceBean = (SelectPayMethodBean.BalanceListBean) items.get(position);

            // The label is the payment-method string filled with the localized balance word, the
            // withdrawable amount and the currency. The drawable is used only when the bean has no
            // icon URL.
            bindPaymentItem(holder,balanceBean.getCardIconUrl(),
                    StringUtils2.formatString(R.string.wallet_txt_payment_method_name, StringUtils2.getString(R.string.common_txt_balance),
                            balanceBean.getBalanceWithdrawal(), balanceBean.getCurrency()),R.drawable.icon_watch_balance);

            // Card
            holder.rootLayout.setOnClickListener( v -> onBalanceClick(balanceBean,position, v));

        } else if (items.get(position) instanceof SelectPayMethodBean.CardRspListBean) {

           SelectPayMethodBean.CardRspListBean card = (SelectPayMethodBean.CardRspListBean) items.get(position);

             // Only the last four characters of the card number are shown, so "5566778899" becomes
             // "8899". The number must be at least four characters long, or substring throws.
             bindPaymentItem(holder,card.getCardIconUrl(),
                     StringUtils2.formatString(R.string.wallet_txt_payment_method_name_ecocash, card.getPaymentMethond(), card.getCardNumber().substring(card.getCardNumber().length() - 4)), R.drawable.wallet_icon_method_ecocash);

             holder.rootLayout.setOnClickListener( v -> onCardClick(card, position, v));
        }

        // Set on every bind because holders are reused, and a recycled row would otherwise keep
        // another position's indicator.
        holder.selectedView.setVisibility(selectedStates.get(position) ? View.VISIBLE : View.INVISIBLE);
    }

    private void onBalanceClick(SelectPayMethodBean.BalanceListBean balance,int position, View v) {
        if (clickListener != null) clickListener.onItemClick(balance,position);
    }

    private void onCardClick(SelectPayMethodBean.CardRspListBean card, int position, View v) {
        if (clickListener != null) clickListener.onItemClick(card,position);
    }

    private void bindPaymentItem(@NonNull PayMethodViewHolder holder,String cardIcon, String name,int picRes) {
        // A non-empty remote icon URL takes priority; otherwise the local drawable passed in by
        // the caller is shown.
        if (StringUtils2.isNotEmpty(cardIcon)) {
            ImageUtils.loadImageWithDefault(holder.logoView, cardIcon);
        }else{
            ImageUtils.loadResource(holder.logoView, picRes);
        }
        holder.nameView.setText(name);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before its data arrives.
        return items !=null ?items.size():0;
    }


    static class PayMethodViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        ConstraintLayout rootLayout;
        ImageView selectedView;
        TextView nameView;

        public PayMethodViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            rootLayout = itemView.findViewById(R.id.rl_item);
            selectedView = itemView.findViewById(R.id.iv_selected);
            nameView = itemView.findViewById(R.id.tv_method_payment_name);
        }
    }

}
