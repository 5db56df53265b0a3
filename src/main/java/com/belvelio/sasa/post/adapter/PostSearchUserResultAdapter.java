/*
 * Shows user search results as rows with a name and head image, and reports a tapped user's id and
 * type through an optional listener. setUsers replaces the whole list and redraws it. appendUsers
 * adds a further page to the same list and announces only the inserted range.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.PostSearchUserResultViewHolder;
import com.belvelio.sasa.post.business.bean.SearchUserResultDataBean;

import java.util.List;

public class PostSearchUserResultAdapter extends RecyclerView.Adapter {
    private List<SearchUserResultDataBean.ListBean> userList;

    private Context context;

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        this.listener = listener;
    }

    private OnFollowClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindUserViewHolder((PostSearchUserResultViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createUserViewHolder(viewGroup, viewType);
    }

    /**
     * Keeps the caller's list itself, so later appends also add to that list.
     */
    public void setUsers(List<SearchUserResultDataBean.ListBean> users) {
        this.userList = users;
        notifyDataSetChanged();
    }

    public PostSearchUserResultAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    public PostSearchUserResultViewHolder createUserViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new PostSearchUserResultViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_post_search_user_item, viewGroup, false));
    }

    public void bindUserViewHolder(@NonNull PostSearchUserResultViewHolder holder, final int position) {
        holder.name.setText(userList.get(position).getFollowName());
        holder.headImage.setHeadImage(userList.get(position).getUserType(), userList.get(position).getFollowId(),
                userList.get(position).getFollowPic(), userList.get(position).getActiveType());
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {
        // Taps are ignored while no listener has been set.
        if (listener != null) {
            listener.onUserSelected(userList.get(position).getFollowId(), userList.get(position).getUserType());
        }
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    public void appendUsers(List<SearchUserResultDataBean.ListBean> users) {
        // Appending is skipped before setUsers has supplied a list, or when the page is null or
        // empty.
        if (userList == null || users == null || users.size() <= 0) return;
        userList.addAll(users);
        // The inserted range starts at the old size: with 10 users and a page of 5, the list grows
        // to 15 and positions 10 to 14 are announced.
        notifyItemRangeInserted(userList.size() - users.size(), users.size());
    }

    /**
     * Receives the tapped user's follow id as uid and the user's type.
     */
    public interface OnFollowClickListener {
        void onUserSelected(String uid, int type);
    }
}
