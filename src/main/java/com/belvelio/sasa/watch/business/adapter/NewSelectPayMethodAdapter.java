/*
 * Lists payment methods, each with a logo, a readable name and a tick on the selected row.
 * Selection lives in a SparseBooleanArray keyed by adapter position, plus the last selected index.
 * initCheckedStates must run before setSelectedPosition or any bind, because both read the array
 * without creating it. changeSelection then moves the tick, redrawing only the old row and the new
 * row.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.SelectPayMethodBean;

public class NewSelectPayMethodAdapter extends BaseQuickAdapter<SelectPayMethodBean, BaseViewHolder> {

    /**
     * -1 means nothing is selected yet, so changeSelection has no old row to clear.
     */
    private int selectedPosition = -1;
    private SparseBooleanArray checkedStates = null;

    public NewSelectPayMethodAdapter() {
        super(R.layout.item_view_select_pay_method_new);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SelectPayMethodBean item) {
        bindPayMethod(holder, item);
    }

    protected void bindPayMethod(@NonNull BaseViewHolder holder, SelectPayMethodBean item) {
        holder.setText(R.id.tv_method_payment_name, getPayMethodName(item));
        ImageUtils.loadImageWithDefault((ImageView) holder.getView(R.id.iv_logo), StringUtils2.isNotEmpty(item.getCardIconUrl()) ? item.getCardIconUrl() : "");
        // INVISIBLE rather than GONE keeps the tick's space, so row content does not shift when
        // the selection changes.
        holder.getView(R.id.iv_selected).setVisibility(checkedStates.get(holder.getAdapterPosition()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Marks a row without redrawing it, so this suits the state before the list is shown; it does
     * not clear a previously marked row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        checkedStates.put(this.selectedPosition, true);
    }


    public void initCheckedStates(int size) {
        checkedStates = new SparseBooleanArray(size);
    }

    /**
     * Re-selecting the current row is ignored; for example, moving from 1 to 3 marks 3, clears 1
     * and redraws both rows.
     */
    public void changeSelection(int position) {
        if(selectedPosition == position) {
            return;
        }

        checkedStates.put(position, true);
        if(selectedPosition > -1) {
            checkedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Type "1" formats the balance label with the withdrawable amount and currency. Types "2" to
     * "4" show the method name, followed by the card's last four characters when a card number
     * exists. An empty or any other type yields an empty string.
     */
    public String getPayMethodName(SelectPayMethodBean item) {
        String paymentName = "";
        String paymentType = item.getPayType();

        if (StringUtils2.isEmpty(paymentType)) {
            return paymentName;
        }

        switch (paymentType) {
            case "1":
                paymentName = StringUtils2.format(R.string.wallet_txt_payment_method_name, StringUtils2.getString(R.string.common_txt_balance), item.getBalanceWithdrawal(), item.getCurrency());
                break;
            case "2":
            case "3":
            case "4":
                if (StringUtils2.isNotEmpty(item.getCardNumber())) {
                    // Needs at least four characters, otherwise substring throws; for example,
                    // "12345678" gives "5678".
                    String cardNumber = item.getCardNumber().substring(item.getCardNumber().length() - 4);
                    paymentName = StringUtils2.format(R.string.wallet_txt_payment_method_name_ecocash, item.getPaymentMethond(), cardNumber);
                }else {
                    paymentName = item.getPaymentMethond();
                }
                break;
            default:
                break;
        }
        return paymentName;
    }
}
