/*
 * Holds one RecyclerView row and caches its content TextView, found once by the id tv_air_content
 * when the holder is built.
 */
package com.belvelio.sasa.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.wallet.R;

class AirContentAltViewHolder extends RecyclerView.ViewHolder {

    TextView contentText;

    public AirContentAltViewHolder(@NonNull View itemView) {
        super(itemView);

        contentText = itemView.findViewById(R.id.tv_air_content);
    }
}
