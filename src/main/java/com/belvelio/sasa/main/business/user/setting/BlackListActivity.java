/*
 * Lists the user's blacklisted friends and lets the user edit that list. BlackListViewModel
 * publishes the list through getFriends, and showFriends copies it into the friends field that
 * FriendAdapter reads. Removing a row goes through a confirm dialog to removeFriends. Adding
 * starts the contact picker from the title bar's right icon, passing the current ids, and the
 * picked ids return over LiveBus to addFriends. Both paths end with the view model reloading the
 * blacklist from the local database, which updates the screen again.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.main.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends AbsLifecycleActivity<BlackListViewModel> {
    /**
     * Inner rather than static so it can read the activity's friends list, viewModel and context.
     * It keeps no copy of the list, so changes to friends show only after a notify call.
     */
    private class FriendAdapter extends RecyclerView.Adapter<BlackListActivity.BlacklistViewHolder> {

        @Override
        public BlackListActivity.BlacklistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BlackListActivity.this).inflate(com.belvelio.sasa.main.R.layout.activity_blacked_item, parent, false);
            return new BlackListActivity.BlacklistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BlackListActivity.BlacklistViewHolder holder, int position) {
            Friend item = friends.get(position);
            ImageUtils.loadAvatar(holder.avatarView, item.getUserId(), item.getImage());
            holder.nameView.setText(item.getNickname());
            // A new listener is set on every bind, so a recycled holder acts on the friend now
            // bound to it, not the one it first showed.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(item, v);
                }
            });
        }

        private void confirmRemove(Friend friend, View view) {
            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(com.belvelio.sasa.main.R.string.chat_tip_remove_black_list), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    // The request takes a list of ids, so the single friend is wrapped in a
                    // one-element list.
                    ArrayList<String> uids = new ArrayList<>();
                    uids.add(friend.getUserId());
                    viewModel.removeFriends(uids);
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }
    }

    private static class BlacklistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout deleteLayout;
        TextView nameView;
        CircleImageView avatarView;

        public BlacklistViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_del);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    /**
     * Owned by the activity and read by the adapter. showFriends replaces its contents but never
     * the reference, so the adapter always sees this same list.
     */
    private List<Friend> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacked);
        initViews();
        // loadFriends runs only here. onResume also follows onCreate and reloads from the database
        // alone, so a first open queries the blacklist twice.
        viewModel.loadFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.reloadFriends();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_blocked));
        // Clicks on the view returned by setRightIcon go to this activity's onClick.
        titleBar.setRightIcon(com.belvelio.sasa.main.R.drawable.common_icon_add_white).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new BlackListActivity.FriendAdapter());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Ids chosen in the contact picker arrive on this bus key as a raw List and are passed on
        // as friend ids to add.
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_MULTIPLE_SELECT_FRIEND_IDS, List.class).observe(this, (BlackListActivity.this::onFriendsSelected));

        viewModel.getFriends().observe(this, friendList -> showFriends(friendList));
    }

    private void onFriendsSelected(List list) {
        // A null or empty selection sends no request.
        if (list == null || list.size() == 0) {
            return;
        }

        viewModel.addFriends(list);
    }

    private void showFriends(List<Friend> friendList) {
        friends.clear();
        friends.addAll(friendList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickViewId == R.id.titleRightTv) {
            // Passes the ids that are already blacklisted to the contact picker.
            RouteNavigator.toContactsInclude(viewModel.extractUserIds(friends));
        }
    }

}
