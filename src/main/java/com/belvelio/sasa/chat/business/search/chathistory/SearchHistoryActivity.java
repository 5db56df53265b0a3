/*
 * Searches the messages of one conversation by keyword and lists them under sticky time headers.
 * start and startWithKey pass chatId, type, msgType and an optional key, which initViews reads
 * before wiring the list, adapter and search view. The search listener and onResume both call
 * loadHistory, which clears the list for an empty key or observes viewModel.queryMessages and
 * copies the result into the messages list that the adapter and header decoration both index.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.StickyDecoration;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SimpleSearchView;
import com.belvelio.sasa.common.view.SuperSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天历史搜索页
 */
public class SearchHistoryActivity extends AbsLifecycleActivity<SearchHistoryViewModel> {

    /**
     * 启动聊天历史搜索页
     *
     * @param activity 上下文
     * @param chatId   会话ID
     * @param type     会话类型
     * @param msgType  消息类型
     */
    public static final void start(Activity activity, String chatId, int type, int msgType) {
        // These extra keys must match the ones read in initViews.
        activity.startActivity(new Intent(activity, SearchHistoryActivity.class)
                .putExtra("chatId", chatId)
                .putExtra("type", type)
                .putExtra("msgType", msgType));
    }

    /**
     * 启动聊天历史搜索页
     *
     * @param activity 上下文
     * @param chatId   会话ID
     * @param type     会话类型
     * @param msgType  消息类型
     * @param key      搜索关键词
     */
    public static final void startWithKey(Activity activity, String chatId, int type, int msgType, String key) {
        activity.startActivity(new Intent(activity, SearchHistoryActivity.class)
                .putExtra("key", key)
                .putExtra("chatId", chatId)
                .putExtra("type", type)
                .putExtra("msgType", msgType));
    }

    private SimpleSearchView searchView;
    private RecyclerView recyclerView;
    private String key;
    private String chatId;
    private int type;
    private int msgType;
    /**
     * Shared with the adapter and read by formatTime, so it is changed in place and never
     * reassigned.
     */
    private List<MyMessage> messages = new ArrayList<>();
    private SearchHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_chat_search_history);
        initViews();

        if (StringUtils2.isNotEmpty(key)) {
            searchView.setSearchKey(key);
        }
    }

    private void initViews() {

        key = getIntent().getStringExtra("key");
        chatId = getIntent().getStringExtra("chatId");
        // Missing extras default to type 0 and msgType 1.
        type = getIntent().getIntExtra("type", 0);
        msgType = getIntent().getIntExtra("msgType", 1);

        searchView = findViewById(R.id.searchLayout);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(createStickyDecoration());
        recyclerView.setAdapter(adapter = new SearchHistoryAdapter(this, messages));

        // Touching the list hides the keyboard; returning false lets the RecyclerView still handle
        // scrolling and clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        // hint内容
        searchView.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search));
        // onSearch and onSubmit both store the text and reload; onCancel closes the page.
        searchView.setOnSearchListener(new SuperSearchView.OnSearchListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSearch(String cs) {
                key = cs;
                // 查询数据
                loadHistory();
            }

            @Override
            public void onSubmit(String cs) {
                key = cs;
                // 查询数据
                loadHistory();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so a key passed by startWithKey is queried on first
        // display.
        loadHistory();
    }

    /**
     * An empty key clears the list without querying; otherwise each call observes the LiveData
     * returned for the current key with this activity as owner.
     */
    private void loadHistory() {
        if (TextUtils.isEmpty(key)) {
            messages.clear();
            adapter.notifyDataSetChanged();
        } else {
            viewModel.queryMessages(chatId, type, msgType, key)
                    .observe(this, list -> showMessages(list));
        }
    }

    /**
     * The keyword is handed to the adapter together with the new list before it redraws.
     */
    private void showMessages(List<MyMessage> messageList) {
        // 显示消息
        messages.clear();
        messages.addAll(messageList);
        adapter.setKeyword(key);
        adapter.notifyDataSetChanged();
    }

    /**
     * Header text for each row comes from formatTime; the height of 18 dp and text size of 15 dp
     * are converted to pixels.
     */
    private RecyclerView.ItemDecoration createStickyDecoration() {
        return StickyDecoration.Builder
                .init(position -> SearchHistoryActivity.this.formatTime(position))
                .setGroupBackground(getResources().getColor(R.color.bg_default))
                .setGroupTextColor(getResources().getColor(R.color.text_color_gray_dark))
                .setGroupHeight(ScreenUtil.dpToPx(18.0F))
                .setGroupTextSize(ScreenUtil.dpToPx(15.0F))
                .build();
    }

    /**
     * The position indexes the messages list, so the decoration must only ask for rows the adapter
     * currently shows.
     */
    private String formatTime(int position) {
        MyMessage msg = messages.get(position);
        return TimeUtil.formatMinSecLong(msg.getServerTime());
    }
}
