/*
 * Shows recent chats as share targets for a forwarded message and opens a share dialog when one is
 * tapped. initData reads the message, builds the views, then observes two streams from
 * RecentChatViewModel: the recent-chat list, filtered against the groups returned by GroupDao, and
 * search results, shown as they arrive. Both feed setChats, which replaces the adapter data. A
 * header row leads to the contacts screen with the same message; it is removed while searching and
 * restored on cancel.
 */
package com.belvelio.sasa.chat.business.recentselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.recent.RecentChatViewModel;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SearchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名：RecentChatSelectFragment
 * @描述：最近聊天选择列表
 */
public class RecentChatSelectFragment extends AbsLifecycleFragment<RecentChatViewModel>
{

    private View            rootView;
    private SearchLayout    searchLayout;

    private RecyclerView        recyclerView;
    private View           headerView;
    private RecentChatSelectAdapter adapter;

    /**
     * Holds the message being forwarded. It is read in initData under "message" and passed both to
     * the contacts route and to the share dialog.
     */
    private TransferMessageData transferMessage;

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recent_chat_select_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The key matches the one the hosting activity uses for the forwarded message.
        transferMessage = (TransferMessageData) savedInstanceState.getSerializable("message");
        initViews(contentView);
        observeViewModel();

        // getRecentChats(true) feeds the main list. Results that are not successful are ignored,
        // so the list keeps its last contents.
        viewModel.getRecentChats(true).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                filterChats((Resource<List<RecentChat>>) o);
            }

            public void filterChats(@Nullable Resource<List<RecentChat>> r) {
                if (r.isSuccess()) {
                    // Drop group chats whose group is in the returned group list
                    GroupDao.getInstance().findGroups(true, groups -> {
                        // Private chats are always kept, and a non-private chat is kept only if
                        // its targetId equals no groupId in groups. Example: chats [private A,
                        // group G1, group G2] with groups [G1] give [A, G2]. With no groups, every
                        // chat is shown.
                        if (groups != null && groups.size() != 0) {
                            List<RecentChat> unged = new ArrayList<>();
                            List<RecentChat> all = r.getData();
                            for (int i = 0; i < all.size(); i++) {
                                if (all.get(i).isPrivate()) {
                                    unged.add(all.get(i));
                                } else {
                                    boolean flag = false;
                                    for (int j = 0; j < groups.size(); j++) {
                                        if (all.get(i).getTargetId().equals(groups.get(j).getGroupId())) {
                                            flag = true;
                                        }
                                    }
                                    if (!flag) {
                                        unged.add(all.get(i));
                                    }
                                }
                            }
                            setChats(unged);
                        } else {
                            setChats(r.getData());
                        }
                    });
                }
            }
        });
        // Search results go straight to setChats without the group filter above.
        viewModel.getSearchResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                setChats((List<RecentChat>) o);
            }

            public void setChats(@Nullable List<RecentChat> chats) {
                RecentChatSelectFragment.this.setChats(chats);
            }
        });
    }

    private void initViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.ll_root);

        searchLayout = rootView.findViewById(R.id.searchLayout);
        searchLayout.setSearchHint(StringUtils2.getString(R.string.chat_txt_search_phone_name));
        // Typing drives the search and submit does nothing. Starting a search hides the contact
        // header, and cancelling brings it back and calls search("") to reset the list.
        searchLayout.setup(activity, new View[]{activity.titleBar}, null, new SearchLayout.SearchListener() {
            @Override
            public void onTextChanged2(String text) {
                RecentChatSelectFragment.this.search(text);
            }
            @Override
            public void onSubmit(String text) {
            }

            @Override
            public void onStart() {
                RecentChatSelectFragment.this.adapter.removeHeaderView(RecentChatSelectFragment.this.headerView);
            }
            @Override
            public void onCancel() {
                RecentChatSelectFragment.this.adapter.addHeaderView(RecentChatSelectFragment.this.headerView);
                RecentChatSelectFragment.this.search("");
            }
        });

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recent_chat_select_list_header, null);
        RelativeLayout llContact = (RelativeLayout) headerView.findViewById(R.id.contactLL);
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens contacts carrying the same transferMessage, so sharing can continue from
                // there.
                RouteNavigator.toContactsWithMessage(RecentChatSelectFragment.this.transferMessage);
            }
        });

        //初始化最近聊天
        this.adapter = new RecentChatSelectAdapter(null);
        this.adapter.addHeaderView(headerView);
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                RecentChat recentChat = (RecentChat)adapter.getItem(position);
                if(id == R.id.itemLL) {
                    // Only targets of type 1 or 2 open the share dialog, and a tap on any other
                    // type does nothing.
                    switch (recentChat.getTargetType()) {
                        case 1:
                            onChatSelected(recentChat);
                            break;
                        case 2:
                            onChatSelected(recentChat);
                            break;
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.rc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // Add animation time is zero and change animations are off, so replacing the data redraws
        // the rows without animating them.
        recyclerView.getItemAnimator().setAddDuration(0);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    private void search(String text) {
        // The search text goes to the view model, and matches come back through getSearchResult,
        // which initData observes.
        viewModel.search(text);
    }

    private void setChats(List<RecentChat> list){
        // Exceptions from replacing the adapter data are caught and dropped.
        try {
            this.adapter.setNewData(list);
        } catch (Exception e) {

        }
    }

    private void onChatSelected(RecentChat chat) {
        // The chat is added to transferMessage through addChatAfterClear before the dialog is
        // built, and the dialog is given rootView (the ll_root view) and that message.
        transferMessage.addChatAfterClear(chat);
        new ShareDialog(getActivity(), rootView, transferMessage).show();
    }
}
