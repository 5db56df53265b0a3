/*
 * Holds one RecyclerView row and caches its content TextView, found once by the id tv_air_content
 * in the constructor.
 */
package com.belvelio.sasa.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.wallet.R;

class AirContentCopyViewHolder extends RecyclerView.ViewHolder {

    TextView contentText;

    AirContentCopyViewHolder(@NonNull View itemView) {
        super(itemView);

        contentText = itemView.findViewById(R.id.tv_air_content);
    }
}
