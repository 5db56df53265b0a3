/*
 * Runs a search screen that sends each trimmed query, together with an optional list of result
 * type codes, to the view model and shows the grouped results it publishes. The launch extras
 * "type_list" and "key" set the mode. An empty type list gives an overview with a shortcut row,
 * section titles and at most three entries per section, while a non-empty list restricts the
 * search to those types and lists every entry. Each tip carries the key its result set belongs to,
 * and matching results are copied into the shared results list that ResultAdapter reads. Tapping
 * an entry opens a chat, profile, history or SMS invite screen, and a section's "more" control
 * reopens this activity narrowed to that section's type.
 */
package com.belvelio.sasa.chat.business.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.GlobalSearchData;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SimpleSearchView;
import com.belvelio.sasa.common.view.SuperSearchView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class GlobalSearchIndexActivity extends AbsLifecycleActivity<GlobalSearchIndexViewModel> {
    private SimpleSearchView searchView;
    private View typeLayout;
    private TextView emptyView;
    private TextView loadingView;
    private RecyclerView recyclerView;
    /**
     * Only data source for ResultAdapter; it is replaced as a whole on each accepted tip, and
     * notifyDataSetChanged follows so the list redraws.
     */
    private List<GlobalSearchData> results = new ArrayList<>();
    private ResultAdapter adapter;
    /**
     * Type codes sent with every search; an empty list means unfiltered overview mode, and
     * initViews and onBindViewHolder both branch on its size.
     */
    private ArrayList<Integer> typeList = new ArrayList<>();
    /**
     * Latest trimmed query, used both to drop tips from older queries and as the text that
     * highlight marks.
     */
    private String searchKey;

    /**
     * Opens the unfiltered overview with no preset key, since the varargs array is empty and so is
     * the type list.
     */
    public static void start(Activity activity) {
        startWithTypes(activity, "");
    }

    /**
     * Copies the varargs into an ArrayList so it can travel as an Intent extra; a null array gives
     * an empty list. For example, (activity, "", 1, 2, 4) sends type_list [1, 2, 4].
     */
    public static void startWithTypes(Activity activity, String key, int... types) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int j = 0; types != null && j < types.length; j++) {
            list.add(types[j]);
        }
        Intent intent = new Intent(activity, GlobalSearchIndexActivity.class);
        intent.putExtra("type_list", list);
        intent.putExtra("key", key);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_message_search_index);
        // The extras are read before initViews because initViews decides the shortcut row's
        // visibility from typeList.size().
        typeList.clear();
        typeList = getIntent().getIntegerArrayListExtra("type_list");
        searchKey = getIntent().getStringExtra("key");
        initViews();
        // A preset key is written into the search view only when it is non-empty, so a plain start
        // leaves the field blank.
        if (StringUtils2.isNotEmpty(searchKey)) searchView.setSearchKey(searchKey);
        showKeyboardDelayed(searchView.getEditText());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Receives the user found by searchUser, which is started from a type 3 row's tap, and
        // opens that user's profile.
        viewModel.getFriendResult().observe(this, new Observer<Friend>() {
            @Override
            public void onChanged(@Nullable Friend friend) {
                V2UserProfileActivity.start(context, friend.getUserId());
            }
        });

        viewModel.getStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer status) {
                // Status 1 shows the loading text only while no results are on screen, so an
                // update during typing never covers the results already shown; any other status
                // hides it.
                if (status == 1) {
                    if (results.size() == 0) loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getTip().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String key) {
                // Drops results that belong to an older query. If the user types "ab" and then
                // "abc", a late tip for "ab" does not match "abc" and is ignored. When searchKey
                // is empty, every tip passes.
                if (StringUtils2.isNotEmpty(searchKey) && !searchKey.equals(key)) return;
                // A non-empty key shows the result list, with the empty text only when it has no
                // entries. An empty key hides the list and both status texts, which returns the
                // screen to its blank state.
                if (StringUtils2.isNotEmpty(key)) {
                    results.clear();
                    results.addAll(viewModel.getSearchResults());
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (results.size() == 0) emptyView.setVisibility(View.VISIBLE);
                    else emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void initViews() {
        searchView = findViewById(R.id.searchLayout);
        typeLayout = findViewById(R.id.typeLL);
        // The shortcut row appears only in unfiltered mode; in a narrowed search it stays hidden.
        if (typeList.size() == 0) typeLayout.setVisibility(View.VISIBLE);
        else typeLayout.setVisibility(View.INVISIBLE);
        emptyView = findViewById(R.id.emptyTv);
        loadingView = findViewById(R.id.loadingTv);
        searchView.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search));
        searchView.setOnSearchListener(new SuperSearchView.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                // The key is trimmed before use, so "  bob " is searched and highlighted as "bob".
                searchKey = key.trim();
                // The shortcut row comes back only when the search is unfiltered and the query has
                // been cleared.
                if (typeList.size() == 0 && StringUtils2.isEmpty(searchKey))
                    typeLayout.setVisibility(View.VISIBLE);
                else typeLayout.setVisibility(View.INVISIBLE);
                // Every change triggers a search, including an empty key; the tip for an empty key
                // is what hides the results.
                viewModel.search(searchKey, typeList);
            }

            @Override
            public void onSubmit(String key) {
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ResultAdapter());
        // Touching the list hides the keyboard. Returning false leaves the touch unconsumed, so
        // scrolling and row taps still work.
        recyclerView.setOnTouchListener((v, e) -> {
            hideKeyboard();
            return false;
        });
        findViewById(R.id.tv_contacts).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);
        findViewById(R.id.tv_new_friend).setOnClickListener(this);
    }

    /**
     * Branches on clickedId, which super.onClick sets. Contacts opens a search narrowed to types
     * 1, 2 and 4, new friend opens one narrowed to type 3, and history opens
     * SearchHistoryActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedId == R.id.tv_contacts) {
            startWithTypes(activity, "", 1, 2, 4);
        } else if (clickedId == R.id.tv_history) {
            SearchHistoryActivity.start(this, "", 0, 1);
        } else if (clickedId == R.id.tv_new_friend) {
            startWithTypes(activity, "", 3);
        }
    }

    /**
     * Highlights against the current searchKey at bind time, so rows bound after a new query mark
     * the new text.
     */
    private Spanned highlight(String text) {
        return StringUtils2.highlight(text, searchKey);
    }

    private final class ResultAdapter extends RecyclerView.Adapter {

        /**
         * Type 3 results use the single-line user search row (view type 1); every other type uses
         * the section layout (view type 0).
         */
        @Override
        public int getItemViewType(int position) {
            if (results.get(position).getType() == 3) return 1;
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ResultSectionHolder(LayoutInflater.from(GlobalSearchIndexActivity.this).inflate(R.layout.activity_global_search_item, parent, false));
            } else {
                return new FriendSearchHolder(LayoutInflater.from(GlobalSearchIndexActivity.this).inflate(R.layout.activity_global_search_item_network, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Holders are reused, so every field that one branch sets is also reset in the other
            // branch.
            if (holder instanceof ResultSectionHolder) {
                final ResultSectionHolder sectionHolder = (ResultSectionHolder) holder;
                final GlobalSearchData searchData = results.get(position);
                // Section titles and the more row are shown only in unfiltered mode; in a narrowed
                // search the list has no header.
                if (typeList.size() == 0) {
                    sectionHolder.moreLayout.setVisibility(View.VISIBLE);
                    sectionHolder.titleView.setText(searchData.getTitle());
                } else {
                    sectionHolder.moreLayout.setVisibility(View.GONE);
                }
                // The more text and arrow appear only when a section has more than three entries.
                // Otherwise the text is cleared so a reused holder does not keep an older
                // section's tip.
                if (searchData.getList().size() > 3) {
                    sectionHolder.moreView.setText(searchData.getMoreTips());
                    sectionHolder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    sectionHolder.arrowView.setVisibility(View.GONE);
                    sectionHolder.moreView.setText("");
                }
                // The more text and the arrow both reopen this activity narrowed to this section's
                // type and keep the current key; each listener checks the size itself.
                sectionHolder.moreView.setOnClickListener((v) -> onMoreClick(searchData, v));
                sectionHolder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchData.getList().size() > 3)
                            startWithTypes(activity, searchKey, searchData.getType());
                    }
                });

                // Removes rows left from whatever section this holder showed before, since the
                // rows are rebuilt on each bind.
                sectionHolder.listLayout.removeAllViews();
                String idTitle = StringUtils2.getString(R.string.me_txt_fendano_id) + ": ";
                // Unfiltered search shows at most three entries per section
                int size = typeList.size() == 0 && searchData.getList().size() > 3 ? 3 : searchData.getList().size();

                // Each entry gets a freshly inflated row. The state label and chat icon are hidden
                // first because only the phone contact case turns them back on.
                for (int i = 0; i < size; i++) {
                    View itemView = LayoutInflater.from(GlobalSearchIndexActivity.this).inflate(R.layout.activity_global_search_item_item, sectionHolder.listLayout, false);
                    CircleImageView logoView = itemView.findViewById(R.id.logoIv);
                    TextView nameView = itemView.findViewById(R.id.nameTv);
                    TextView contentView = itemView.findViewById(R.id.contentTv);
                    final TextView stateView = itemView.findViewById(R.id.stateTv);
                    ImageView chatView = itemView.findViewById(R.id.contacts_item_chat);
                    stateView.setVisibility(View.GONE);
                    chatView.setVisibility(View.GONE);
                    sectionHolder.listLayout.addView(itemView);
                    switch (searchData.getType()) {
                        // Each entry here is a list of matching messages from one conversation,
                        // and its first message identifies the target. An opType of 1 uses the
                        // person's avatar and name directly; any other value looks the group up
                        // asynchronously.
                        case 5:
                            final List<MyMessage> messageList = (List<MyMessage>) searchData.getList().get(i);
                            MyMessage myMessage = messageList.get(0);
                            if (myMessage.getOpType() == 1) {
                                ImageUtils.loadAvatar(logoView, myMessage.getTargetId(), myMessage.getTargetImage());
                                nameView.setText(myMessage.getTargetName());
                            } else {
                                // The callback fills the avatar and name later. If no group is
                                // found they stay as the inflated defaults.
                                GroupDao.getInstance().findGroupsById(myMessage.getTargetId(), new FindMultiCallback<GroupBean>() {
                                    @Override
                                    public void onFinish(List<GroupBean> list) {
                                        if (list != null && list.size() > 0) {
                                            ImageUtils.loadGroupAvatar(logoView, list.get(0).getTargetImage());
                                            nameView.setText(list.get(0).getTargetName());
                                        }
                                    }
                                });
                            }
                            // One match shows the highlighted message text and opens the chat at
                            // that message. More than one match shows a count, for example "3
                            // matches", and opens the conversation's history filtered by the
                            // current key.
                            if (messageList.size() == 1) {
                                contentView.setText(highlight(messageList.get(0).getText()));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppConfig.isTestMode = true;
                                        ChatActivity.startWithMessage(context, messageList.get(0));
                                    }
                                });
                            } else if (messageList.size() > 1) {
                                contentView.setText(StringUtils2.formatString(R.string.chat_txt_search_history_how_many_matches, messageList.size()));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SearchHistoryActivity.startWithKey(activity, messageList.get(0).getTargetId(), messageList.get(0).getOpType(), 1, searchKey);
                                    }
                                });
                            }
                            break;
                        // Friend entries show the highlighted remark or nickname and no second
                        // line. A tap opens a chat with that friend.
                        case 1:
                            Friend friend = (Friend) searchData.getList().get(i);
                            ImageUtils.loadAvatar(logoView, friend.getUserId(), friend.getImage());
                            nameView.setText(highlight(friend.getRemarkOrNickName()));
                            contentView.setVisibility(View.GONE);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (searchData.getType() == 3) {
                                        AppConfig.isTestMode = true;
                                        friend.setType(0);
                                        V2UserProfileActivity.start(context, friend.getUserId());
                                    } else {
                                        AppConfig.isTestMode = true;
                                        ChatActivity.startWithFriend(context, friend);
                                    }
                                }
                            });
                            break;
                        // Phone contact entries fall back to the default avatar when there is no
                        // image, and show the formatted mobile number as the second line.
                        case 2:
                            Friend friend2 = (Friend) searchData.getList().get(i);
                            if (TextUtils.isEmpty(friend2.getImage())) {
                                logoView.setImageResource(R.drawable.common_icon_default_avatar);
                            } else {
                                ImageUtils.loadAvatar(logoView, friend2.getUserId(), friend2.getImage());
                            }
                            nameView.setText(highlight(friend2.getContactName()));
                            contentView.setText(highlight(StringUtils2.formatPhone(friend2.getMobile())));
                            // A non-empty userId marks a contact who can be chatted with. Such
                            // contacts show the chat icon and open a chat on tap; the rest show an
                            // invite label.
                            if (StringUtils2.isNotEmpty(friend2.getUserId())) {
                                chatView.setVisibility(View.VISIBLE);
                            } else {
                                stateView.setVisibility(View.VISIBLE);
                                stateView.setText(StringUtils2.getString(R.string.common_ctrl_invite));
                            }
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (StringUtils2.isNotEmpty(friend2.getUserId())) {
                                        AppConfig.isTestMode = true;
                                        ChatActivity.startWithFriend(context, friend2);
                                    } else {
                                        String inviteString = StringUtils2.formatString(com.belvelio.sasa.common.R.string.common_invite_friend, "http://invite.example:8768/im");
                                        // ACTION_SENDTO with an smsto: URI opens a messaging app
                                        // addressed to the contact, and the sms_body extra
                                        // pre-fills the invite text.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("smsto:" + friend2.getContactMobile()));
                                        intent.putExtra("sms_body", inviteString);
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                        // Group entries show the group avatar and the highlighted name. A tap
                        // opens the group chat.
                        case 4:
                            GroupBean group = (GroupBean) searchData.getList().get(i);
                            ImageUtils.loadGroupAvatar(logoView, group.getGroupImages());
                            nameView.setText(highlight(group.getGroupName()));
                            contentView.setVisibility(View.GONE);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppConfig.isTestMode = true;
                                    ChatActivity.startWithGroup(context, group);
                                }
                            });

                            break;

                        // Other type codes leave the row as inflated, with no text and no click
                        // action.
                        default:
                            break;
                    }
                }
            } else if (holder instanceof FriendSearchHolder) {
                // A type 3 row shows the raw search key. A tap asks the view model to look that
                // key up as a user, and the result reaches the friend observer, which opens the
                // profile.
                final GlobalSearchData data = results.get(position);
                FriendSearchHolder holder2 = (FriendSearchHolder) holder;
                if (data.getType() == 3) {
                    holder2.nameView.setText(data.getSearchKey());
                    holder2.container.setOnClickListener((v) -> onHistoryClick(data, v));
                }
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        /**
         * Reopens the screen narrowed to this section's type only when the section holds more than
         * three entries, because smaller sections already show everything.
         */
        private void onMoreClick(GlobalSearchData data, View v) {
            if (data.getList().size() > 3)
                startWithTypes(activity, searchKey, data.getType());
        }

        private void onHistoryClick(GlobalSearchData data, View v) {
            viewModel.searchUser(data.getSearchKey());
        }
    }

    /**
     * Caches the views of one result section: title, more text and arrow, the container that hides
     * them in filtered mode, and the layout that receives entry rows.
     */
    private static final class ResultSectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView moreView;
        LinearLayout listLayout;
        View moreLayout;
        View arrowView;

        public ResultSectionHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.itemTitleTv);
            moreView = itemView.findViewById(R.id.moreTv);
            listLayout = itemView.findViewById(R.id.listLL);
            moreLayout = itemView.findViewById(R.id.moreLL);
            arrowView = itemView.findViewById(R.id.arrowIv);
        }
    }

    /**
     * Caches the single tappable row that offers to look up the typed key as a user.
     */
    private static final class FriendSearchHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View container;

        public FriendSearchHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.searchFriendLL);
            nameView = itemView.findViewById(R.id.searchFriendTv);
        }
    }
}
