/*
 * Lets the user pick chats to forward a message to, up to a configured limit, and then opens a
 * share dialog for them. On create it loads frequent contacts first, then recent chats, then asks
 * the view model for friends, and each stage fills one section list. The displayed list is rebuilt
 * from the frequent, recent and friend sections whenever friends arrive or the search keyword is
 * cleared. Typing sends the trimmed keyword to the view model, and its results replace the
 * displayed list while a keyword is active. Selection is kept as targetId#targetType keys, which
 * both the list rows and the bottom selection bar read.
 */
package com.belvelio.sasa.chat.business.recentselect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.chat.view.SelectChatView;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.bean.StatisticsChatBean;
import com.belvelio.sasa.common.bean.StatisticsChatTitleBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.StatisticsChatDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SelectChatSearchView;
import com.belvelio.sasa.common.view.SuperSearchView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class GlobalSelectMemberActivity extends AbsLifecycleActivity<GlobalSelectMemberViewModel> {

    private View rootLayout;
    private SelectChatSearchView searchView;
    private TextView emptyTextView;
    private TextView loadingTextView;
    private SelectChatView selectChatView;
    /**
     * Rows handed to the adapter. They are rebuilt from the section lists or from the search
     * results, and clicks never edit them in place.
     */
    private List<IChat> displayChats = new ArrayList<>();
    /**
     * Recent-chat section, a title bean followed by chats. It is also passed to mergeChats to
     * build the selection bar's pool.
     */
    private List<IChat> recentChats = new ArrayList<>();
    /**
     * Local copy of the view model's search results, taken when a keyword update arrives.
     */
    private List<IChat> searchResults = new ArrayList<>();
    /**
     * Frequently contacted section, a title bean followed by the top statistics entries. It stays
     * empty when there are none.
     */
    private List<IChat> frequentChats = new ArrayList<>();
    /**
     * Friend section. Entries whose target id already appears in recentChats are removed before
     * display.
     */
    private List<IChat> friendChats = new ArrayList<>();
    private RecyclerView recyclerView;
    private MemberAdapter adapter;
    /**
     * Trimmed text the user last typed. While it is non-empty, friend updates don't rebuild the
     * list and keyword updates for other text are ignored.
     */
    private String searchKeyword;
    /**
     * Selected chats stored as targetId#targetType keys; for example, a chat with id u7 and type 1
     * gives u7#1. The size is capped at AppConfig.MAX_TRANSFER_SELECT_COUNT.
     */
    private List<String> selectedKeys = new ArrayList<>();
    /**
     * Message to forward, read from the "message" intent extra. The chosen chats are set on it
     * before the share dialog opens.
     */
    private TransferMessageData transferData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout();
        setContentView(R.layout.activity_global_select_member);
        initViews();
        transferData = (TransferMessageData) getIntent().getSerializableExtra("message");
        registerCloseEvent(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
        // Frequent contacts load first, and recent chats are loaded only from this callback, in
        // both branches. So the frequent section is ready before recent chats, and then friends,
        // are fetched.
        StatisticsChatDao.getInstance().findTopStatistics(new FindMultiCallback<StatisticsChatBean>() {
            @Override
            public void onFinish(List<StatisticsChatBean> list) {
                LogUtils.logMessage(list.toString());
                // A section title row is prepended only when there is at least one entry, so an
                // empty result leaves the section out entirely.
                if (list.size() > 0) {
                    frequentChats.clear();
                    StatisticsChatTitleBean titleBean = new StatisticsChatTitleBean();
                    titleBean.setHeadTitle(StringUtils2.getString(R.string.chat_txt_frequently_contacted));
                    frequentChats.add(titleBean);
                    frequentChats.addAll(list);
                    loadRecentChats();
                } else {
                    loadRecentChats();
                }
            }
        });
    }

    /**
     * Observes the cached recent-chats LiveData. On each successful value it fetches groups,
     * rebuilds the recent section and then triggers a friend reload, whose result redraws the
     * list.
     */
    public void loadRecentChats() {
        viewModel.loadRecentChats(true, true).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                Resource<List<RecentChat>> listResource = (Resource<List<RecentChat>>) o;
                if (listResource.isSuccess()) {
                    GroupDao.getInstance().findGroups(true, list -> {
                        StatisticsChatTitleBean titleBean = new StatisticsChatTitleBean();
                        titleBean.setHeadTitle(StringUtils2.getString(R.string.chat_txt_recent_chat));
                        // With a non-empty group list, private chats are always kept, and a
                        // non-private chat is kept only if its target id matches no group id in
                        // that list. With no groups, every recent chat is kept.
                        if (list != null && list.size() != 0) {
                            recentChats.clear();
                            recentChats.add(titleBean);
                            List<RecentChat> chatsData = listResource.getData();
                            for (int i = 0; i < chatsData.size(); i++) {
                                if (chatsData.get(i).isPrivate()) {
                                    recentChats.add(chatsData.get(i));
                                } else {
                                    boolean isGroup = false;
                                    // Scans the whole group list without stopping at the first
                                    // match; isGroup only records whether any id matched.
                                    for (int j = 0; j < list.size(); j++) {
                                        if (chatsData.get(i).getTargetId().equals(list.get(j).getGroupId())) {
                                            isGroup = true;
                                        }
                                    }
                                    if (!isGroup) {
                                        recentChats.add(chatsData.get(i));
                                    }
                                }
                            }
                        } else {
                            recentChats.clear();
                            recentChats.add(titleBean);
                            recentChats.addAll(listResource.getData());
                            viewModel.refreshFriends();
                        }
                        // The friend reload is what rebuilds displayChats; this method never
                        // notifies the adapter itself.
                        viewModel.refreshFriends();
                    });
                }
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getLoadingState().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object state) {
                updateLoading((Integer) state);
            }

            public void updateLoading(@Nullable Integer state) {
                // At search start the loading text appears only if no results are shown yet, so
                // typing over existing results doesn't flash it. Any other state hides it.
                if (state == GlobalSelectMemberViewModel.STATE_SEARCH_START) {
                    if (searchResults.size() == 0) {
                        loadingTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadingTextView.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getSearchKeyword().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object keyword) {
                updateSearch((String) keyword);
            }

            public void updateSearch(@Nullable String keyword) {
                // Drops a keyword update that no longer matches the current search text, for
                // example results for "ab" that arrive after the user has typed "abc".
                if (StringUtils2.isNotEmpty(searchKeyword) && !searchKeyword.equals(keyword)) {
                    return;
                }
                // A non-empty keyword shows only the search results, plus the empty text when
                // nothing matched. An empty keyword restores the frequent, recent and friend
                // sections.
                if (StringUtils2.isNotEmpty(keyword)) {
                    searchResults.clear();
                    searchResults.addAll(viewModel.getSearchResults());
                    loadingTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (searchResults.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    displayChats.clear();
                    displayChats.addAll(searchResults);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.INVISIBLE);
                    loadingTextView.setVisibility(View.INVISIBLE);
                    displayChats.clear();
                    if (frequentChats != null && frequentChats.size() > 0) {
                        displayChats.addAll(frequentChats);
                    }
                    displayChats.addAll(recentChats);
                    displayChats.addAll(friendChats);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        viewModel.getFriendsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateFriends((List<Friend>) o);
            }

            // Stores the sorted friends and hands them to the view model for merging and search.
            // The sections are redrawn only outside search mode.
            public void updateFriends(@Nullable List<Friend> friends) {
                // Cleared first, so an empty or null list removes the friend section.
                friendChats.clear();
                if (friends != null && friends.size() > 0) {
                    friendChats.addAll(friends);
                    viewModel.setFriends(friends);
                }
                if (StringUtils2.isEmpty(searchKeyword)) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.INVISIBLE);
                    loadingTextView.setVisibility(View.INVISIBLE);
                    displayChats.clear();
                    if (frequentChats != null && frequentChats.size() > 0) {
                        displayChats.addAll(frequentChats);
                    }
                    displayChats.addAll(recentChats);
                    // remove recent from friend
                    for (int i = 0; i < friendChats.size(); i++) {
                        IChat chat = friendChats.get(i);
                        for (int j = 0; j < recentChats.size(); j++) {
                            IChat chat2 = recentChats.get(j);
                            if (TextUtils.equals(chat.getTargetId(), chat2.getTargetId())) {
                                friendChats.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    displayChats.addAll(friendChats);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        setTitle(R.string.chat_txt_select_member);
        titleBar.applyDefaultStyle();
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue).setOnClickListener(this::onBackClicked);
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setBottomLineVisibility(View.GONE);
        rootLayout = findViewById(R.id.ll_root);
        searchView = findViewById(R.id.searchView);
        emptyTextView = findViewById(R.id.emptyTv);
        loadingTextView = findViewById(R.id.loadingTv);
        selectChatView = findViewById(R.id.selectChatView);
        selectChatView.setOnSelectCallback(new SelectChatView.OnSelectCallback() {
            @Override
            public void onChatClick(IChat chat) {
                toggleMember(chat);
            }

            @Override
            public void onSelectionDone(List<IChat> chats) {
                transferData.setChats(chats);
                new ShareDialog(context, rootLayout, transferData).show();
            }
        });
        searchView.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search));
        searchView.setOnSearchListener(new SuperSearchView.OnSearchListener() {

            @Override
            public void onCancel() {
                // Cancelling the search closes the whole screen rather than only clearing the
                // text.
                finish();
            }

            @Override
            public void onSearch(String s) {
                // The trimmed text is stored before the search starts so the keyword observer can
                // compare it with results as they arrive.
                searchKeyword = s.trim();
                viewModel.search(searchKeyword);
            }

            @Override
            public void onSubmit(String s) {

            }
        });

        recyclerView = this.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new MemberAdapter());
        // Any touch on the list hides the keyboard. Returning false leaves the event to scrolling
        // and item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Adds or removes the chat's key, then refreshes the check marks. It then gives the selection
     * bar the merged chat pool and the keys, and shows the bar only while something is selected.
     */
    private void toggleMember(IChat chat) {
        String key = chat.getTargetId() + "#" + chat.getTargetType();
        if (!selectedKeys.contains(key)) {
            // With a limit of, say, 9 and nine keys selected, a tenth new chat only shows a toast
            // and changes nothing. Clicking an already selected chat still removes it.
            if (selectedKeys.size() == AppConfig.MAX_TRANSFER_SELECT_COUNT) {
                ToastUtil.showCustomToastText(StringUtils2.formatString(R.string.chat_message_tranfer_max_member_select,
                        AppConfig.MAX_TRANSFER_SELECT_COUNT));
                return;
            }
            selectedKeys.add(key);
            adapter.notifyDataSetChanged();
        } else {
            selectedKeys.remove(key);
            adapter.notifyDataSetChanged();
        }
        // mergeChats adds each source once, the first time it is non-empty, so the pool only
        // grows.
        selectChatView.selectChats(viewModel.mergeChats(recentChats), selectedKeys);

        if (selectedKeys != null && selectedKeys.size() > 0) {
            selectChatView.setVisibility(View.VISIBLE);
        } else {
            selectChatView.setVisibility(View.GONE);
        }
    }

    /**
     * Row showing the avatar, name and check mark for one chat.
     */
    private static final class MemberViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        CircleImageView avatarView;
        TextView nameView;
        ImageView checkView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.frienditem);
            avatarView = itemView.findViewById(R.id.frienduri);
            nameView = itemView.findViewById(R.id.friendname);
            checkView = itemView.findViewById(R.id.contacts_item_select);
        }
    }

    /**
     * Section header row. Its text view is looked up by the frienditem id in the title layout.
     */
    private static final class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.frienditem);
        }
    }


    private final class MemberAdapter extends RecyclerView.Adapter {

        /**
         * Title beans and null entries use view type 1, the header; everything else uses type 0,
         * the member row.
         */
        @Override
        public int getItemViewType(int position) {
            Object o = displayChats.get(position);
            int type = 0;
            if (o instanceof StatisticsChatTitleBean) {
                type = 1;
            } else if (o == null) {
                type = 1;
            }
            return type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                MemberViewHolder viewHolder = new MemberViewHolder(LayoutInflater.from(GlobalSelectMemberActivity.this).inflate(R.layout
                        .activity_global_select_member_item, parent, false));
                return viewHolder;
            }

            return new TitleViewHolder(LayoutInflater.from(GlobalSelectMemberActivity.this).inflate(R.layout.activity_global_select_member_title_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The check mark follows selectedKeys, which uses the same key format as toggleMember,
            // so the full redraw after any toggle updates every row.
            if (viewHolder instanceof MemberViewHolder) {
                MemberViewHolder holder = (MemberViewHolder) viewHolder;
                IChat chat = displayChats.get(position);

                // Private chats load the avatar from the target id and image, and other chats use
                // the group avatar loader with the image only.
                if (chat.isPrivate()) {
                    ImageUtils.loadAvatar(holder.avatarView, chat.getTargetId(), chat.getTargetImage());
                } else {
                    ImageUtils.loadGroupAvatar(holder.avatarView, chat.getTargetImage());
                }
                holder.nameView.setText(chat.getTargetName());
                String key = chat.getTargetId() + "#" + chat.getTargetType();
                if (selectedKeys.contains(key)) {
                    holder.checkView.setImageResource(R.drawable.common_icon_check_green_yes);
                } else {
                    holder.checkView.setImageResource(R.drawable.common_icon_check_green_no);
                }

                // The chat rides on the view's tag so one method reference can serve every row.
                holder.itemView.setTag(chat);
                holder.itemView.setOnClickListener(this::onItemClick);
            } else if (viewHolder instanceof TitleViewHolder) {
                TitleViewHolder holder = (TitleViewHolder) viewHolder;
                StatisticsChatTitleBean bean = (StatisticsChatTitleBean) displayChats.get(position);
                String titleBean = bean.getHeadTitle();
                holder.titleText.setText(titleBean);
            }
        }


        private void onItemClick(View v) {
            IChat chat = (IChat) v.getTag();
            toggleMember(chat);
        }

        @Override
        public int getItemCount() {
            return displayChats.size();
        }
    }
}
