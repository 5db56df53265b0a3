/*
 * Shows a list that mixes card-info rows and bound-card rows, using one row layout inflated from
 * the activity. WalletCardInfo rows act as a single-choice list: the adapter keeps
 * selectedPosition, draws the selected background and check icon on the row at that index, and on
 * a tap moves the selection and redraws the old and new rows. WalletBindCard rows show a right
 * arrow and a masked mobile number, and tapping one finishes the hosting activity. Items of any
 * other type get no binding, so a recycled holder keeps what its previous row set.
 */
package com.belvelio.sasa.wallet.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;

import java.util.List;

public class SelectBankAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List items;

    /**
     * Starts at 0, so item 0 counts as selected before any tap; only WalletCardInfo rows draw this
     * state.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public SelectBankAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity as context and attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_bind_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, final int pos) {
        // The cast holds because onCreateViewHolder only ever creates BankViewHolder.
        BankViewHolder holder = (BankViewHolder) vh;
        Object object = items.get(pos);
        if (object instanceof WalletCardInfo) {
            WalletCardInfo cardInfo = (WalletCardInfo) object;
            if (pos == selectedPosition) {
                holder.contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_bind_bank_selected));
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_bind_bank_default));
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // The right arrow is hidden here because a recycled holder may have shown it for a
            // bound-card row.
            holder.rightIcon.setVisibility(View.GONE);
            ImageUtils.loadImageWithDefault(holder.bankImage, cardInfo.getBankCardAndCurImage());
            holder.nameText.setText(cardInfo.getBankCardName() + " " + cardInfo.getCountryShortName());
            // The lambda captures the pos passed to this bind, so a tap selects that index.
            holder.contentLayout.setOnClickListener(v -> {
                selectPosition(pos, v);
            });

        } else if (object instanceof WalletBindCard) {
            WalletBindCard bindCard = (WalletBindCard) object;
            // Bound-card rows ignore selectedPosition and always use the click background with the
            // check icon hidden.
            holder.contentLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_bind_bank_click));
            holder.selectedIcon.setVisibility(View.GONE);
            holder.rightIcon.setVisibility(View.VISIBLE);

            WalletCardInfo cardInfo = bindCard.getCardInfo();
            // Without card info the row keeps the click background, shows no image or text and
            // closes the screen when tapped.
            if (cardInfo == null) {
                holder.bankImage.setImageDrawable(null);
                holder.nameText.setText("");
                holder.contentLayout.setOnClickListener(v -> {
                    onCloseClick(v);
                });
                return;
            }
            ImageUtils.loadImageWithDefault(holder.bankImage, cardInfo.getBankCardAndCurImage());
            // Example: a country code of 44 gives "+44 " followed by whatever
            // StringUtils2.maskMobile returns for the mobile number.
            holder.nameText.setText("+" + cardInfo.getCountryCode() + " " + StringUtils2.maskMobile(bindCard.getMobile()));
            holder.contentLayout.setOnClickListener(v -> {
                onCloseClick(v);
            });
        }
    }

    /**
     * Caches the five row views by id once per inflated row, so binding does no lookups.
     */
    class BankViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView bankImage;
        ImageView selectedIcon;
        LinearLayout contentLayout;
        ImageView rightIcon;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_bank_name);
            bankImage = itemView.findViewById(R.id.iv_bank_img);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            contentLayout = itemView.findViewById(R.id.ll_content);
            rightIcon = itemView.findViewById(R.id.iv_right);
        }
    }

    /**
     * Stores the new index first and then asks for both rows to rebind, so the old row loses its
     * selected look and the new one gains it; tapping the row that is already selected rebinds
     * that one row twice.
     */
    private void selectPosition(int position, View view) {
        int preIndex = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(preIndex);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Ends the hosting activity whichever bound-card row was tapped.
     */
    private void onCloseClick(View view) {
        activity.finish();
    }
}
