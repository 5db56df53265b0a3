/*
 * Shows the user's follows as a multi-select list, capped at 20 picks or at 5 in mode 1, and
 * stores the selection as a flag on each bean. setFollows marks beans that match earlier local
 * picks and counts them. Each tap toggles a flag, recounts, redraws, and passes the tapped bean
 * and the new count to the select listener. selectedCount is cached only to choose the icon for
 * unselected rows, which turns disabled once the cap is reached.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.SelectFollowListViewHolder;
import com.belvelio.sasa.post.business.bean.FollowListBean;

import java.util.ArrayList;
import java.util.List;

public class PostSelectFollowListAdapter extends RecyclerView.Adapter {
    private List<FollowListBean> follows;
    /**
     * Upper limit on selected follows in every mode; it also decides when unselected icons are
     * shown as disabled.
     */
    private final int maxSelectCount = 20;
    //选择模式 1:助手模式
    private int selectMode;

    public List<FollowListBean> getFollows() {
        return follows;
    }

    public ArrayList<FollowListBean> getSelectedFollows() {
        // Returns null when no list is set. Otherwise it returns a new list of the flagged beans
        // in list order, which is empty, not null, when nothing is picked.
        if(getFollows() == null) return null;

        ArrayList<FollowListBean> selects = new ArrayList<>();
        for (int i = 0; i < getFollows().size(); i++) {
             if(getFollows().get(i).isSelected()){
                 selects.add(getFollows().get(i));
             }
        }
        return selects;
    }

    public void setFollows(List<FollowListBean> follows, ArrayList<FollowListBean> localSelects, int selectMode) {
        this.follows = follows;
        this.selectMode = selectMode;
        // In mode 1 earlier picks are not restored. Otherwise a bean is marked when both its user
        // id and its user type equal those of a local pick. Flags are only set here, never
        // cleared, so beans already flagged stay selected.
        if (selectMode != 1 && localSelects != null && localSelects.size() > 0) {
            for (int i = 0; i < follows.size(); i++) {
                for (int j = 0; j < localSelects.size(); j++) {
                    if (follows.get(i).getUserId().equals(localSelects.get(j).getUserId())
                            && follows.get(i).getUserType() == localSelects.get(j).getUserType()) {
                        follows.get(i).setSelected(true);
                    }
                }
            }
        }
        selectedCount = follows == null ? 0 : getSelectedFollows().size();
        notifyDataSetChanged();
    }

    private OnItemActionListener<FollowListBean> selectListener;

    public void setOnSelectListener(OnItemActionListener<FollowListBean> listener) {
        this.selectListener = listener;
    }

    private int selectedCount = 0;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindFollowViewHolder((SelectFollowListViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createFollowViewHolder(viewGroup, viewType);
    }

    public PostSelectFollowListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    public SelectFollowListViewHolder createFollowViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SelectFollowListViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_follow_list_item_select, viewGroup, false));
    }

    public void bindFollowViewHolder(@NonNull SelectFollowListViewHolder holder, final int position) {
        FollowListBean bean = follows.get(position);
        holder.headImage.setHeadImage(bean.getUserType(), bean.getUserId(), bean.getFollowPic(), bean.getActiveType());
        holder.userName.setText(follows.get(position).getFollowName());
        holder.activeIcon.setActiveIcon(bean.getActiveIcon(), bean.getActiveType());

        int unSelectedIcon = (selectedCount >= maxSelectCount) ? R.drawable.common_icon_select_unenable : R.drawable.common_icon_select_nor;
        holder.selectIcon.setImageResource(follows.get(position).isSelected() ? R.drawable.common_icon_select_hover : unSelectedIcon);
        holder.itemView.setOnClickListener(view -> onItemClick(position, bean, view));
    }

    private void onItemClick(int position, FollowListBean bean, View view) {
        if(selectMode == 1){
            // Mode 1 refuses a sixth pick with a toast before the general check. Deselecting is
            // allowed in every mode, and selecting only while fewer than 20 are picked.
            if(!follows.get(position).isSelected() && getSelectedFollows().size() >= 5){
                ToastUtil.showCustomToastText("You can choose up to 5 assistants");
                 return;
            }
        }

        if (follows.get(position).isSelected() || getSelectedFollows().size() < maxSelectCount) {
            follows.get(position).setSelected(!follows.get(position).isSelected());
            selectedCount = getSelectedFollows().size();
            // From 19 picks onward every row is redrawn, because reaching 20 must switch all
            // unselected icons to disabled and dropping from 20 to 19 must switch them back. Below
            // that only the tapped row changes.
            if(selectedCount >= maxSelectCount - 1 )  {
                notifyDataSetChanged();
            }else{
                notifyItemChanged(position);
            }
            // The select listener is called without a null check, so it must be set before any row
            // can be tapped.
            selectListener.onItemAction(bean, selectedCount);
        }
    }

    @Override
    public int getItemCount() {
        return follows == null ? 0 : follows.size();
    }
}
