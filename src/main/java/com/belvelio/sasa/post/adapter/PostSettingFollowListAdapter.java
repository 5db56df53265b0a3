/*
 * Shows follows as checkbox rows whose checked state is written straight into each bean's selected
 * flag, so the list returned by getFollows carries the user's choices. Tapping anywhere on a row
 * toggles its checkbox, and that change goes through the same listener into the bean.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.SettingFollowListViewHolder;
import com.belvelio.sasa.post.business.bean.FollowListBean;

import java.util.List;

public class PostSettingFollowListAdapter extends RecyclerView.Adapter {
    private List<FollowListBean> follows;

    /**
     * Returns the stored list itself, whose selected flags the checkboxes update.
     */
    public List<FollowListBean> getFollows() {
        return follows;
    }

    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindFollowViewHolder((SettingFollowListViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createFollowViewHolder(viewGroup, viewType);
    }

    public PostSettingFollowListAdapter(Context context) {
        this.context = context;
    }

    public void setFollows(List<FollowListBean> follows) {
        this.follows = follows;
        notifyDataSetChanged();
    }

    @NonNull
    public SettingFollowListViewHolder createFollowViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SettingFollowListViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_post_setting_follower_list_item, viewGroup, false));
    }

    public void bindFollowViewHolder(@NonNull SettingFollowListViewHolder holder, final int position) {
        final FollowListBean followList = follows.get(position);
        // The old listener is removed before the checked state is set. Otherwise a recycled row's
        // listener would write this bean's state into the bean that row showed before.
        holder.followCheckBox.setOnCheckedChangeListener(null);
        holder.followCheckBox.setChecked(followList.isSelected());
        // Captures the bean, not the position, so each change updates the row's current bean until
        // the next bind replaces the listener.
        holder.followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                followList.setSelected(isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling through setChecked fires the change listener above, which updates the
                // bean.
                if (holder.followCheckBox.isChecked()) {
                    holder.followCheckBox.setChecked(false);
                } else {
                    holder.followCheckBox.setChecked(true);
                }
            }
        });
        holder.headImage.setHeadImage(followList.getUserType(), followList.getUserId(), followList.getFollowPic()
                , followList.getActiveType());
        holder.userName.setText(followList.getFollowName());
    }

    @Override
    public int getItemCount() {
        return follows == null ? 0 : follows.size();
    }
}
