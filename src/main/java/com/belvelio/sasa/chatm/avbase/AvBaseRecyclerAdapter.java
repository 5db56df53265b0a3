/*
 * Abstract RecyclerView adapter base whose holders are BaseViewHolder, an inner class that only
 * wraps the item view.
 */
package com.belvelio.sasa.chatm.avbase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AvBaseRecyclerAdapter<T> extends RecyclerView.Adapter<AvBaseRecyclerAdapter.BaseViewHolder> {

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        protected BaseViewHolder(View itemView) {
            super(itemView);
        }

    }
}
