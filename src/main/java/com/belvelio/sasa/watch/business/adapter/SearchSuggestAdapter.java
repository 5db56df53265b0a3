/*
 * Shows each search suggestion string and registers its two buttons as child clicks, which the
 * adapter reports through its item-child click listener.
 */
package com.belvelio.sasa.watch.business.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.watch.R;

public class SearchSuggestAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SearchSuggestAdapter() {
        super(R.layout.item_watch_search_suggest);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        bindSuggest(holder, item);
    }

    protected void bindSuggest(@NonNull BaseViewHolder holder, String item){
        holder.setText(R.id.tv_search_suggest, item);
        holder.addOnClickListener(R.id.btn_search);
        holder.addOnClickListener(R.id.btn_search_up);
    }
}
