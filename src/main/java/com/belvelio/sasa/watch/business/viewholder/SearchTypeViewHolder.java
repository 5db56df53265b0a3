/*
 * Minimal RecyclerView holder with no binding logic; its protected constructor lets only
 * subclasses or classes in this package create one.
 */
package com.belvelio.sasa.watch.business.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SearchTypeViewHolder extends RecyclerView.ViewHolder {
    protected SearchTypeViewHolder(View itemView) {
        super(itemView);
    }
}
