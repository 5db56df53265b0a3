/*
 * Lists messages loaded from the view model in an upper and a lower RecyclerView, each with its
 * own adapter and backing list. The load observer clears and refills both lists on each successful
 * result. A bus observer adds incoming messages of type 110 to the top of the upper list. Tapping
 * an avatar opens that user's profile, and tapping an item opens a chat with a friend built from
 * the message's user data. The bus observer is registered with observeForever, so onDestroy has to
 * remove it, and finish sets PrefsStore.enabled to true.
 */
package com.belvelio.sasa.chat.business.viralmarketing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.chat.ChatViewModel;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class VirusActivity extends AbsLifecycleActivity<ChatViewModel> {


    private TextView dayTimeView;
    private RecyclerView recyclerView;
    private RecyclerView timeRecyclerView;
    private VirusAdapter adapter;
    private VirusAdapter timeAdapter;
    /**
     * Backing list of the upper list; messages from the bus are inserted here too.
     */
    private List<MyMessage> messages = new ArrayList<>();
    /**
     * Backing list of the lower list, which is shown under the dayTimeView header.
     */
    private List<MyMessage> timeMessages = new ArrayList<>();
    private TitleBar titleBar;
    /**
     * Kept in a field so onDestroy can remove exactly this observer from the bus.
     */
    private Observer newMessageObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virus);
        initStatusBar();
        initViews();
        // Observing starts after initViews because both observers use the adapters and the
        // dayTimeView it sets up.
        observeMessages();
    }

    private void initViews() {
        dayTimeView = (TextView) findViewById(R.id.tv_day_time);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setup();
        titleBar.setTitle(StringUtils2.getString(R.string.chat_title_contacts_new_friends));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));

        titleBar.setBackButton("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerView);
        timeRecyclerView = (RecyclerView) findViewById(R.id.time_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new VirusAdapter(context, messages);
        recyclerView.setAdapter(adapter);

        timeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        timeAdapter = new VirusAdapter(context, timeMessages);
        timeRecyclerView.setAdapter(timeAdapter);
        setAdapterListeners();
    }

    private void observeMessages() {
        // observe ties this observer to the activity lifecycle, so it needs no manual removal,
        // unlike the bus observer below.
        viewModel.loadMessages("10300").observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object resource) {
                handleMessages((Resource<List<MyMessage>>) resource);
            }

            private void handleMessages(@Nullable Resource<List<MyMessage>> resource) {
                if (resource != null && resource.isSuccess()) {
                    // Both lists are cleared before they are refilled.
                    messages.clear();
                    timeMessages.clear();
                    List<MyMessage> list = resource.getData();
                    // Each message lands in exactly one of the two lists, in the order the loaded
                    // list gives it.
                    for (MyMessage myMessage : list) {
                        if (myMessage.getTime() > TimeUtil2.getTimestampDaysAgo(7, myMessage.getTime())) {
                            messages.add(myMessage);
                        } else {
                            timeMessages.add(myMessage);
                        }
                    }
                    // setMessages receives the same list object the adapter already holds, so
                    // notifyDataSetChanged is what refreshes the rows.
                    adapter.setMessages(messages);
                    adapter.notifyDataSetChanged();
                    // The header above the lower list is hidden when that list is empty and shown
                    // otherwise.
                    if (timeMessages.size() == 0) {
                        dayTimeView.setVisibility(View.GONE);
                    } else {
                        dayTimeView.setVisibility(View.VISIBLE);
                    }
                    timeAdapter.setMessages(timeMessages);
                    timeAdapter.notifyDataSetChanged();
                }
            }
        });
        newMessageObserver = new Observer() {
            @Override
            public void onChanged(Object data) {
                onNewMessage((MyMessage) data);
            }

            private void onNewMessage(MyMessage myMessage) {
                // Only type 110 messages are added, at index 0 so the newest appears first; they
                // skip the time test and leave the lower list untouched.
                if (myMessage != null && myMessage.getType() == 110) {
                    messages.add(0, myMessage);
                    adapter.setMessages(messages);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // observeForever delivers even while the activity is stopped, which is why the observer is
        // kept in a field.
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).observeForever(newMessageObserver);
    }

    private void setAdapterListeners() {
        // Both adapters get listeners with the same behaviour; the chat is opened with a Friend
        // that carries only the user id, nickname and image from the message JSON.
        adapter.setOnItemClickListener(new VirusAdapter.OnItemClickListener() {
            @Override
            public void onAvatarClick(MyMessage data) {
                RouteNavigator.toContactProfile(data.getMsgJson().getUserId());
            }

            @Override
            public void onItemClick(MyMessage data) {
                Friend friend = new Friend();
                friend.setUserId(data.getMsgJson().getUserId());
                friend.setNickname(data.getMsgJson().getNickName());
                friend.setImage(data.getMsgJson().getImage());
                ChatActivity.startWithFriend(context, friend);
            }
        });
        timeAdapter.setOnItemClickListener(new VirusAdapter.OnItemClickListener() {
            @Override
            public void onAvatarClick(MyMessage data) {
                RouteNavigator.toContactProfile(data.getMsgJson().getUserId());
            }

            @Override
            public void onItemClick(MyMessage data) {
                Friend friend = new Friend();
                friend.setUserId(data.getMsgJson().getUserId());
                friend.setNickname(data.getMsgJson().getNickName());
                friend.setImage(data.getMsgJson().getImage());
                ChatActivity.startWithFriend(context, friend);
            }
        });
    }

    /**
     * The flag is set after super.finish on every call, including the one from the title bar's
     * back button.
     */
    @Override
    public void finish() {
        super.finish();
        PrefsStore.enabled = true;
    }

    @Override
    protected void onDestroy() {
        // Removes the forever observer; without this step the bus keeps a reference to the
        // activity after it is destroyed.
        LiveBus.getInstance().with(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).removeObserver(newMessageObserver);
        super.onDestroy();
    }

}
