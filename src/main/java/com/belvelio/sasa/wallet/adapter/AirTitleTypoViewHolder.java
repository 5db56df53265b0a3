/*
 * Holds one RecyclerView row and caches its title TextView, found once by the id tv_air_titie when
 * the holder is built.
 */
package com.belvelio.sasa.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.wallet.R;

class AirTitleTypoViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;

    public AirTitleTypoViewHolder(@NonNull View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tv_air_titie);
    }
}
