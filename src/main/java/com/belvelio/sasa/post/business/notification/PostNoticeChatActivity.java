/*
 * Runs a one-to-one chat screen with the peer given in the intent extras. Messages load page by
 * page through the view model, with lastServerTime as the cursor: when it is empty the result
 * replaces the list, otherwise older messages are appended. The list is laid out in reverse, so
 * position 0 is the newest message at the bottom; pushed messages are inserted there and every
 * scroll targets position 0. A send goes to the view model first, and only a successful result
 * saves the text locally through PostChatDao, clears the input and reloads from an empty cursor.
 * The input area switches between the soft keyboard and an emoji panel, and a broadcast receiver,
 * registered at start and unregistered in onDestroy, opens the image picker.
 */
package com.belvelio.sasa.post.business.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.EmojiView;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.emoji.data.EmoticonEntity;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;
import cn.jiguang.imui.chatinput.utils.SimpleCommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.PostChatBean;
import com.belvelio.sasa.common.db.dao.PostChatDao;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.PostSendChatLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Objects;

import org.litepal.crud.callback.SaveCallback;

/**
 * 类功能：在线聊天
 */
public class PostNoticeChatActivity extends BasePostActivity<PostNoticeChatViewModel> implements TextWatcher {

    private TextView titleLeftView;
    private TextView titleNameView;
    private RecyclerView recyclerView;
    private EditText inputEditText;
    private View editLayout;
    private ImageButton addButton;
    private ImageButton emojiSwitchButton;
    private EmojiView emojiView;
    /**
     * Created and registered in initRefresh and unregistered in onDestroy.
     */
    private AlbumActionReceiver albumReceiver;

    /**
     * The peer id, read from the "toId" extra that startChat fills from its fromId argument.
     */
    private String toId;
    private String toName;
    public int fromType;
    public int toType;
    private PostNoticeChatAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The paging cursor: empty means the next load is a first page that replaces the data;
     * otherwise it holds the server time of the last message of the latest non-empty result.
     */
    private String lastServerTime = "";
    /**
     * Used only when the chat target is the current user's own id.
     */
    private boolean isFromOfficial;

    /**
     * The caller's sender becomes this screen's peer, so fromId and fromName are stored under the
     * "toId" and "toName" keys.
     */
    public static void startChat(Context context, String fromId, String fromName, int fromType, int toType) {
        Intent intent = new Intent(context, PostNoticeChatActivity.class);
        intent.putExtra("toId", fromId);
        intent.putExtra("toName", fromName);
        intent.putExtra("fromType", fromType);
        intent.putExtra("toType", toType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_activity_notification_chat;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        toId = getIntent().getStringExtra("toId");
        toName = getIntent().getStringExtra("toName");
        // Both types default to 0 when the extra is missing.
        fromType = getIntent().getIntExtra("fromType", 0);
        toType = getIntent().getIntExtra("toType", 0);
        isFromOfficial = UserNavigator.isOfficial(fromType);
        initBaseView();

        titleBar.setVisibility(View.GONE);
        StatusBarUtil.setDarkMode(activity);

        titleLeftView = findViewById(R.id.tv_title_left);
        titleNameView = findViewById(R.id.tv_title_name);
        recyclerView = findViewById(R.id.rv_notice_chat);
        inputEditText = findViewById(R.id.post_notice_input);
        editLayout = findViewById(R.id.layout_edit);
        addButton = findViewById(R.id.btn_add_chat);
        emojiSwitchButton = findViewById(R.id.btn_switch_emoji);
        emojiView = findViewById(R.id.emoji_view_container);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Each pull-down calls loadMessages with the current cursor, so repeated pulls fetch
        // further pages; load-more is off.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMessages();
            }
        });

        titleLeftView.setOnClickListener(this);
        // Rapid repeat taps are dropped by ThrottledClickListener, and empty text is not sent; the
        // input is left as it is so onSendResult can read the text back.
        addButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                String content = inputEditText.getText().toString();
                if (!StringUtils2.isEmpty(content)) {
                    viewModel.sendChatMessage(UserCookies.getUserInfo().getUserId(), content, toId, toType);
                }
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
        emojiSwitchButton.setOnClickListener(this);

        initEmojiView();
        titleNameView.setText(toName);

        // Tapping the edit area swaps the emoji panel for the keyboard and scrolls to the newest
        // message.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmojiVisibility(View.GONE);
                inputEditText.requestFocus();
                showKeyboard(activity, inputEditText);
                scrollToLatestSmooth();
            }
        });
        // Any touch on the list closes the keyboard and the emoji panel; returning false lets
        // scrolling and item clicks go through.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                setEmojiVisibility(View.GONE);
                return false;
            }
        });
        inputEditText.addTextChangedListener(this);

        initRefresh();
    }

    /**
     * Sizes the emoji panel from the cached keyboard height; below AppConfig.refreshIntervalSec it
     * falls back to 40% of the screen height, such as 800 px on a 2000 px screen.
     */
    private void initEmojiView() {
        int height = KeyboardHeightCache.getInstance().getKeyboardHeight();
        if (height < AppConfig.refreshIntervalSec) {
            height = (int) (ScreenUtil.getScreenHeight() * 0.4f);
        }
        emojiView.getLayoutParams().height = height;
        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(context, new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDel) {
                // The delete key removes from the input, big-image emoticons are ignored, and any
                // other emoji or emoticon text is inserted.
                if (isDel) {
                    SimpleCommonUtils.delClick(inputEditText);
                } else {
                    if (o == null) {
                        return;
                    }
                    if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {
                        String content = null;
                        if (o instanceof EmojiBean) {
                            content = ((EmojiBean) o).emoji;
                        } else if (o instanceof EmoticonEntity) {
                            content = ((EmoticonEntity) o).getContent();
                        }

                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        // Text is inserted at the selection start, which is the cursor when
                        // nothing is selected.
                        int index = inputEditText.getSelectionStart();
                        Editable editable = inputEditText.getText();
                        editable.insert(index, content);
                    }
                }
            }
        }));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // chat messages
        viewModel.getChatListLiveData().observe(this, new Observer<List<PostChatBean>>() {
            @Override
            public void onChanged(List<PostChatBean> postChatBeans) {
                onChatListChanged(postChatBeans);
            }
        });

        // send chat
        viewModel.getSendResultLiveData().observe(this, new Observer<PostSendChatLiveData>() {
            @Override
            public void onChanged(PostSendChatLiveData sendChatLiveData) {
                onSendResult(sendChatLiveData);
            }
        });

        // new message
        LiveBus.getInstance().with("post_new_notice_public_account_chat", PostChatBean.class)
                .observe(this, postChatBean -> onNewMessage(postChatBean));

        // translation
        viewModel.getTranslateLiveData().observe(this, result -> onTranslateResult(result));
    }

    private void onTranslateResult(TranslateMomentLiveData result) {
        updateTranslation(result.getMsgId(), result.getText());
    }

    private void onChatListChanged(List<PostChatBean> postChatBeans) {
        // The spinner is stopped first, so it also ends on empty pages.
        refreshLayout.finishRefresh();
        if (adapter == null) {
            // The first result creates the adapter at once, using that result's list, so pushed
            // messages, translations and further pages reach it; the list shows it one second later.
            adapter = new PostNoticeChatAdapter(postChatBeans);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            if (view.getId() == R.id.tv_translation_comment) {
                                // translate or hide
                                PostChatBean postChatBean = (PostChatBean) adapter.getData().get(position);
                                if (StringUtils2.isEmpty(postChatBean.getMsgTranslation())) {
                                    viewModel.translateChatMessage(postChatBean);
                                } else {
                                    updateTranslation(postChatBean.getMsgId(), "");
                                }
                            }
                        }
                    });
                    // Reverse layout with stackFromEnd puts position 0 at the bottom, so
                    // scrollToPosition(0) shows the newest message.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, true);
                    layoutManager.setStackFromEnd(true);
                    ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.scrollToPosition(0);
                }
            }, 1000);
        } else {
            // An empty cursor means a first page or a reload after sending: the data is replaced
            // and the list jumps to the newest. Otherwise the page is appended at the end of the
            // data, which is the top of the screen, and an empty page changes nothing.
            if (StringUtils2.isEmpty(lastServerTime)) {
                adapter.setNewData(postChatBeans);
                recyclerView.scrollToPosition(0);
            } else {
                if (postChatBeans.size() > 0) {
                    adapter.addData(postChatBeans);
                }
            }

        }

        // Moves the cursor: for a page of 20, item 19's server time becomes the start of the next
        // load.
        if (postChatBeans != null && postChatBeans.size() > 0) {
            PostChatBean chatBean = postChatBeans.get(postChatBeans.size() - 1);
            lastServerTime = chatBean.getServerTime();
        }
    }

    /**
     * A pushed message is shown only if it comes from this peer (targetId and fromType match) and
     * is addressed to the current user under the current user type; it goes in at position 0 and
     * the list jumps there.
     */
    private void onNewMessage(PostChatBean postChatBean) {
        String fromId = postChatBean.getTargetId();
        String fromUserId = UserCookies.getUserInfo().getUserId();
        if (TextUtils.equals(toId, fromId) && toType == postChatBean.getFromType() && TextUtils.equals(postChatBean.getToUserId(), fromUserId) && postChatBean.toType == PostPrefs.getInstance().getUserType()) {

            adapter.addData(0, postChatBean);
            scrollToLatest(false);
        }
    }

    /**
     * Failed sends change nothing; on success the text is read back from the input and a blank
     * (whitespace-only) text stops here.
     */
    private void onSendResult(PostSendChatLiveData sendChatLiveData) {
        if (sendChatLiveData.isResultSuccess()) {
            String content = inputEditText.getText().toString();
            if (StringUtils2.isEmpty(content.trim())) {
                return;
            }
            // 上传成功

            PostChatBean message = buildMessage(content);
            // Saving runs through a callback; only a successful save clears the input, hides the
            // emoji panel, empties the cursor and reloads, so the list shows the sent message as
            // stored.
            PostChatDao.getInstance().saveChat(message, new SaveCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        inputEditText.setText("");
                        setEmojiVisibility(View.GONE);

                        // clear last server time
                        lastServerTime = "";
                        loadMessages();
                    }
                }
            });
        }
    }

    /**
     * An empty translation hides it; setData replaces only that row, and an unknown msgId changes
     * nothing.
     */
    private void updateTranslation(String msgId, String msgTranslation) {
        List<PostChatBean> data = adapter.getData();
        int index = viewModel.indexOfChatMessage(data, msgId);
        if (index != -1) {
            PostChatBean chatBean = data.get(index);
            chatBean.setMsgTranslation(msgTranslation);
            adapter.setData(index, chatBean);
        }
    }

    private void initRefresh() {
        // The receiver is registered before the first load; autoRefresh starts that load through
        // the onRefresh listener.
        registerAlbumReceiver();

        refreshLayout.autoRefresh();
    }

    private void loadMessages() {
        // When the target id is the user's own id, messages load with isFromOfficial; otherwise by
        // the peer's id and type. Both pass the cursor.
        if (TextUtils.equals(toId, UserCookies.getUserInfo().getUserId())) {
            viewModel.loadChatMessages(toId, lastServerTime, isFromOfficial);
        } else {
            viewModel.loadChatPage(toId, toType, lastServerTime);
        }

    }

    public static void showKeyboard(Context context, View inputView) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard for inputView.
        inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        // The keyboard closes on every click handled here; the back view finishes the screen and
        // the emoji button opens the panel.
        hideKeyboard();
        clickedViewId = v.getId();
        if (clickedViewId == R.id.tv_title_left) {
            finish();
        } else if (clickedViewId == R.id.btn_switch_emoji) {
            hideKeyboard();
            setEmojiVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the current server seconds as both msgId and serverTime, addresses the message from the
     * current user to the peer, and starts state at 0.
     */
    PostChatBean buildMessage(String message) {
        PostChatBean postChatBean = new PostChatBean();
        postChatBean.setFromType(fromType);
        postChatBean.setFromUserId(UserCookies.getUserInfo().getUserId());
        postChatBean.setToType(toType);
        postChatBean.setToUserId(toId);
        postChatBean.setMsgId(TimeUtil.serverSecondsString());
        postChatBean.setMsg(message);
        postChatBean.setTargetId(toId);
        postChatBean.setServerTime(TimeUtil.serverSecondsString());
        postChatBean.setState(0);
        return postChatBean;
    }

    private void scrollToLatestSmooth() {
        scrollToLatest(true);
    }
    /**
     * The scroll runs 200 ms after the call, posted on a Handler; position 0 is the newest
     * message.
     */
    private void scrollToLatest(boolean isSmooth) {
        // scroll to last
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSmooth) {
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.scrollToPosition(0);
                }
            }
        }, 200);
    }

    @Override
    public void hideKeyboard() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text, even spaces only, shows the send icon; an empty input shows a transparent one.
        if (s.toString().length() > 0) {
            addButton.setImageResource(R.drawable.post_send_bg);
        } else {
            addButton.setImageResource(R.color.transparent);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Showing the panel closes the keyboard first; hiding it does not reopen the keyboard.
     */
    public void setEmojiVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(inputEditText);
        }
        emojiView.setVisibility(visibility);
    }

    private void registerAlbumReceiver() {
        albumReceiver = new AlbumActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for "ACTION_GO_ALBUM" broadcasts while the activity is alive.
        intentFilter.addAction("ACTION_GO_ALBUM");
        registerReceiver(albumReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        // Pairs with the registration in initRefresh.
        unregisterReceiver(albumReceiver);
    }

    /**
     * Each "ACTION_GO_ALBUM" broadcast opens the original-image picker for this activity with
     * request code 4098.
     */
    private class AlbumActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // to album
            ImagePickerHelper.pickImagesOriginal(activity, 4098);
        }
    }
}
