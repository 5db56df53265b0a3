/*
 * RecyclerView adapter that lists users with a selection icon and tracks choices through each
 * PodCastUserBean's selected flag. setUsers installs the list and marks users whose id matches a
 * given preselection. A tap toggles one user's flag, limited to 5 selected users, and
 * getSelectedUsers collects the flagged users in list order. selectedCount mirrors the number
 * chosen and decides in bindItem which icon an unselected row shows.
 */
package com.belvelio.fendano.podcast.profile.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.SelectFollowListViewHolder;
import com.belvelio.fendano.podcast.profile.bean.PodCastUserBean;

import java.util.ArrayList;
import java.util.List;

public class PodCastSelectFollowListAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder builds a SelectFollowListViewHolder for every
        // view type.
        bindItem((SelectFollowListViewHolder) holder, position);
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    private Context context;
    private List<PodCastUserBean> users;
    /**
     * Number of selected users. setUsers adds to it, and onItemClick recomputes it from the flags.
     */
    private int selectedCount;
    private final int maxSelect = 20;

    public PodCastSelectFollowListAdapter(Context context) {
        this.context = context;
    }

    public List<PodCastUserBean> getUsers() {
        return users;
    }

    public ArrayList<PodCastUserBean> getSelectedUsers() {
        ArrayList<PodCastUserBean> podCastUserBeans = null;
        // Returns null rather than an empty list when no users have been set.
        if(getUsers() == null) {
            return null;
        }
        podCastUserBeans = new ArrayList<>();
        for (int i = 0; i < getUsers().size(); i++) {
            if (getUsers().get(i).isSelected()) {
                podCastUserBeans.add(getUsers().get(i));
            }
        }
        return podCastUserBeans;
    }

    public void setUsers(List<PodCastUserBean> users, List<PodCastUserBean> mSelectData) {
        this.users = users;
        // Marks each user whose id equals an id in mSelectData and adds one to selectedCount per
        // match, without resetting the count first. A duplicate id in mSelectData is counted
        // twice. User ids must be non-null because equals is called on them.
        if (mSelectData != null && mSelectData.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                for (int j = 0; j < mSelectData.size(); j++) {
                    if (users.get(i).getUserId().equals(mSelectData.get(j).getUserId())) {
                        users.get(i).setSelected(true);
                        selectedCount++;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public @NonNull
    SelectFollowListViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectFollowListViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_follow_list_item_select, parent, false));
    }

    public void bindItem(@NonNull SelectFollowListViewHolder holder, int position) {
        PodCastUserBean user = users.get(position);
        holder.headImage.setHeadImage(0, user.getUserId(), user.getAvatarId(), 0);
        holder.userName.setText(users.get(position).getName());
        int resId = R.drawable.common_icon_select_nor;
        // An unselected row shows the disabled icon once selectedCount reaches maxSelect and the
        // plain icon otherwise. A selected row always shows the hover icon.
        if (selectedCount >= maxSelect) {
            resId = R.drawable.common_icon_select_unenable;
        }
        holder.selectIcon.setImageResource(users.get(position).isSelected() ? R.drawable.common_icon_select_hover : resId);
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {

        // Adding a sixth user is refused with a toast. Deselecting is always allowed, because the
        // checks only apply to unselected users.
        if (!users.get(position).isSelected() && getSelectedUsers().size() >= 5) {
            ToastUtil.showCustomToastText("You can choose up to 5 assistants");
            return;
        }

        if (!users.get(position).isSelected() && getSelectedUsers().size() >= maxSelect) {
            return;
        }

        users.get(position).setSelected(!users.get(position).isSelected());
        selectedCount = getSelectedUsers().size();

        // At 19 or more selections every row is rebound, so unselected rows can switch icons
        // around the maxSelect threshold. Otherwise only the tapped row is redrawn.
        if (selectedCount >= (maxSelect - 1)) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }
}
