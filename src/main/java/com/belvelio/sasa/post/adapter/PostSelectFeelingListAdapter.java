/*
 * Shows feelings as single-choice rows, each with its value, its name and a check mark on the
 * chosen one. setFeelings stores the list and finds a preselected feeling by id. A tap moves the
 * selection and redraws only the old and new rows. Callers read the choice back through
 * getSelectedPosition.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.FeelingListViewHolder;

import java.util.List;

public class PostSelectFeelingListAdapter extends RecyclerView.Adapter {
    private List<FeelingListBean> feelings;
    /**
     * -1 means no feeling is selected.
     */
    private int selectedPosition = -1;

    public List<FeelingListBean> getFeelings() {
        return feelings;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setFeelings(List<FeelingListBean> feelings, FeelingListBean selectedFeeling) {
        this.feelings = feelings;
        selectedPosition = -1;
        // The search runs only when a selected feeling with a non-empty id is given, and in that
        // case it needs a non-null list. The loop does not stop at a match, so with duplicate ids
        // the last matching index wins; no match leaves -1.
        if (selectedFeeling != null && StringUtils2.isNotEmpty(selectedFeeling.getFeelingId())) {
            for (int i = 0; i < feelings.size(); i++) {
                if (selectedFeeling.getFeelingId().equals(feelings.get(i).getFeelingId())) {
                    selectedPosition =  i;
                }
            }
        }
        notifyDataSetChanged();
    }

    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindFeelingViewHolder((FeelingListViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createFeelingViewHolder(viewGroup, viewType);
    }

    public PostSelectFeelingListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    public FeelingListViewHolder createFeelingViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new FeelingListViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_post_feeling_list_select_item, viewGroup, false));
    }

    public void bindFeelingViewHolder(@NonNull FeelingListViewHolder holder, final int position) {
        holder.userIcon.setText(feelings.get(position).getFeelingValue());
        holder.userName.setText(feelings.get(position).getFeelingName());
        holder.selectIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> selectItem(position, view));
    }

    private void selectItem(int position, View view) {
        // Tapping the chosen row does nothing, so a tap can move the selection but never clear it.
        if (selectedPosition == position) return;
        // The previous row is redrawn to drop its check mark. For example, moving from 2 to 5
        // refreshes rows 2 and 5 only.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return feelings == null ? 0 : feelings.size();
    }
}
