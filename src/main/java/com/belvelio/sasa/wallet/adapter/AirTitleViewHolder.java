/*
 * Holds one RecyclerView row and caches its title TextView, found once by the id tv_air_title in
 * the constructor.
 */
package com.belvelio.sasa.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.wallet.R;

class AirTitleViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;

    AirTitleViewHolder(@NonNull View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tv_air_title);
    }
}
