/*
 * Wraps a row view without caching any child views, so binding code can reach only itemView
 * itself.
 */
package com.belvelio.sasa.wallet.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class PlainViewHolder extends RecyclerView.ViewHolder {
    PlainViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
