/*
 * Shows one comment with its replies and lets the user post replies, either to the comment itself
 * or to a chosen reply, with an emoji panel sized to the keyboard. initViews reads the comment
 * from the intent, wires the views and listeners, and asks ReplyListViewModel for the first page;
 * load-more repeats the same call while the view model keeps the page. Replies come back through
 * repliesLiveData and new replies through newCommentLiveData, while replyTarget holds the reply
 * being answered until its request completes.
 */
package com.belvelio.sasa.watch.business.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.EmojiView;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.emoji.data.EmoticonEntity;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;
import cn.jiguang.imui.chatinput.utils.SimpleCommonUtils;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.adapter.ReplyListAdapter;
import com.belvelio.sasa.watch.business.adapter.VideoCommentAdapter2;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.ReplyTempBean;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.belvelio.sasa.watch.business.util.InputKeyboardHelper;
import com.belvelio.sasa.watch.view.CommentInputView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 评论
 */
public class ReplyListActivity extends BaseWatchActivity<ReplyListViewModel> {

    private CircleImageView userIcon;
    private TextView nameText, timeText, contentText;

    private VideoCommentData comment;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ReplyListAdapter adapter;

    private CommentInputView commentInput;
    private EmojiView emojiView;
    /**
     * Height applied to the emoji panel; starts from the cached keyboard height and follows later
     * measurements.
     */
    public int listHeight;
    private InputKeyboardHelper keyboardHelper;

    private EditText inputEdit;
    private ImageButton emojiButton, addCommentButton;

    /**
     * Reply chosen in the list; while it is marked in flight, resetInput keeps it so
     * onCommentAdded can clear the flag.
     */
    private ReplyTempBean replyTarget;

    /**
     * Read by the list touch listener, which leaves the keyboard and emoji panel alone while it is
     * true.
     */
    private boolean autoScrolling;

    public static void start(Context context, VideoCommentData comment) {
        Intent intent = new Intent(context, ReplyListActivity.class);
        // The comment travels as an extra and is read back with getSerializableExtra in initViews.
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretch the window to the full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.transparent));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reply_list;
    }

    @Override
    public void initViews() {
        comment = (VideoCommentData) getIntent().getSerializableExtra("comment");
        // Without the comment there is nothing to show or reply to, so the activity closes before
        // any view is bound.
        if (comment == null) {
            finish();
            return;
        }
        userIcon = findViewById(R.id.img_user_icon);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        contentText = findViewById(R.id.tv_comment_content);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only load-more is used; pull-to-refresh is switched off.
        refreshLayout.setEnableRefresh(false);
        recyclerView = findViewById(R.id.recyclerView);

        commentInput = findViewById(R.id.ll_reply_list_input);
        emojiView = findViewById(R.id.emoji_view_container);
        inputEdit = findViewById(R.id.post_comment_input);
        // The emoji button id comes from the post module's resources.
        emojiButton = findViewById(com.belvelio.sasa.post.R.id.btn_switch_emoji);
        addCommentButton = findViewById(R.id.btn_add_comment);

        listHeight = KeyboardHeightCache.getInstance().getKeyboardHeight();
        // A cached height below AppConfig.refreshIntervalSec is replaced by 40% of the screen
        // height, e.g. 800 px on a 2000 px screen.
        if (listHeight < AppConfig.refreshIntervalSec) {
            listHeight = (int) (ScreenUtil.getScreenHeight() * 0.4f);
        }
        setEmojiHeight(listHeight);
        // Later keyboard measurements arrive in onKeyboardHeightChanged.
        new KeyboardHeightPopup(mActivity).show().setListener(this::onKeyboardHeightChanged);

        // The helper ties together the keyboard, edit text and emoji panel, and is later queried
        // by the touch listener and onBackPressed.
        keyboardHelper = InputKeyboardHelper.with(this)
                .bindContentView(refreshLayout)
                .bindEditText(inputEdit)
                .bindEmojiView(emojiView)
                .bindEmojiButton(emojiButton)
                .build();

        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(mContext, emoticonListener));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReplyListAdapter(R.layout.item_reply);

        recyclerView.setAdapter(adapter);

        setupListeners();

        ImageUtils.loadAvatar(userIcon, comment.getUser().getFendanoId(), comment.getUser().getHead());
        nameText.setText(comment.getUser().getName());
        contentText.setText(comment.getContent());
        timeText.setText(TimeUtil.formatSmart(String.valueOf(comment.getCreateTime()),false));

        // First page; later pages come from the load-more listener with the same ids.
        viewModel.loadReplies(comment.getVideoId(), comment.getId());
    }

    private void onKeyboardHeightChanged(int height) {
        // Only positive heights are stored, so the cache and the panel keep the last positive
        // value.
        if (height > 0) {
            listHeight = height;
            KeyboardHeightCache.getInstance().setKeyboardHeight(height);
            setEmojiHeight(listHeight);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_close) {
            finish();
        }
    }

    protected void setEmojiHeight(int keyboardHeight) {
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams params = emojiView.getLayoutParams();
            // Changes the existing LayoutParams height in place; a non-positive height leaves the
            // panel as it was.
            params.height = keyboardHeight;
        }
    }

    /**
     * 滑动列表，使View完整显示在输入框上方（扣除状态栏高度）
     */
    private void setTranslucentStatusBar(View view) {
        if (view != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            int targetBottom = getViewScreenY(view) + view.getMeasuredHeight();
            int commentTop = commentInput.getTop();
            // Example: a view at screen y 1500 with height 200 ends at 1700; with the input top at
            // 1400 and a 60 px status bar, the list scrolls by 1700 - 1400 - 60 = 240.
            int scrollDistance = targetBottom - commentTop - statusBarHeight;

            autoScrolling = true;
            recyclerView.smoothScrollBy(0, scrollDistance);
            autoScrolling = false;
        }
    }

    /**
     * 获取View在屏幕上的y坐标
     */
    private int getViewScreenY(View v) {
        // A null view counts as y 0.
        if (v == null) return 0;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    private void setupListeners() {

        //点击列表时，隐藏软键盘和表情
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event acts, so a drag closes the keyboard and panel once,
                // when it ends.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!autoScrolling && keyboardHelper.isSoftInputShown()) {
                        EmoticonsKeyboardUtils.closeSoftKeyboard(inputEdit);
                    }

                    if (!autoScrolling) {
                        if (emojiView.getVisibility() == View.VISIBLE) {
                            emojiView.setVisibility(View.GONE);
                        }
                    }
                }
                // Returning false leaves the event to the RecyclerView so scrolling still works.
                return false;
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Same ids as the first load; the view model supplies the next page number.
                viewModel.loadReplies(comment.getVideoId(), comment.getId());
            }
        });

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field hides the emoji panel.
                if (hasFocus) {
                    emojiView.setVisibility(View.GONE);
                }
            }
        });

        adapter.setReplyListener(new VideoCommentAdapter2.OnReplyClickListener() {
            @Override
            public void onReplyClick(ReplyTempBean reply, View view) {
                //弹起软键盘和输入框，滑动到看到评论的位置
                emojiView.setVisibility(View.GONE);

                EmoticonsKeyboardUtils.openSoftKeyboard(inputEdit);
                // The scroll waits 200 ms after the keyboard is asked to open, so the view's
                // position is measured after that delay rather than at the tap.
                commentInput.postDelayed(() -> scrollToView(view), 200);
                inputEdit.setHint("@" + reply.getReplyName());

                // Kept so the add button sends the reply to this reply's id instead of the
                // comment's.
                replyTarget = reply;
            }

            private void scrollToView(View view) {
                setTranslucentStatusBar(view);
            }
        });

        commentInput.setListener(new CommentInputView.OnInputStateListener(){
            @Override
            public void onInputStateChanged(boolean emptyInput) {
                // Called with emptyInput false, it clears the text and restores the default hint
                // through resetInput.
                if(!emptyInput){
                    resetInput();
                }
            }
        });

        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing.
                if (inputEdit.getText().length() > 0) {
                    if (replyTarget != null) {
                        // Marked in flight so that a resetInput before the answer does not drop
                        // the target.
                        replyTarget.setHttpIng(true);
                        viewModel.addReply(replyTarget.getReplyId(), inputEdit.getText().toString());
                    } else {
                        viewModel.addReply(comment.getId(), inputEdit.getText().toString());
                    }
                }
            }
        });
    }

    private void resetInput() {
        // A target whose request is still running is kept; otherwise it is cleared, and the hint
        // reverts to the default comment hint.
        if (replyTarget != null && !replyTarget.isHttpIng()) {
            replyTarget = null;
        }
        inputEdit.setText("");
        inputEdit.setHint(StringUtils2.getString(R.string.watct_hint_comment));
    }

    @Override
    public void onBackPressed() {
        // The back press closes the activity only when the keyboard helper does not handle it
        // itself.
        if (!keyboardHelper.handleBackPress()) {
            super.onBackPressed();
        }
    }

    private EmoticonClickListener emoticonListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            // The delete key removes text through the library helper instead of inserting
            // anything.
            if (isDelBtn) {
                SimpleCommonUtils.delClick(inputEdit);
            } else {
                if (o == null) {
                    return;
                }
                // Big-image emoticons are not inserted as text.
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

                    // Inserts at the selection start, so text after the caret stays after the
                    // emoji.
                    int index = inputEdit.getSelectionStart();
                    Editable editable = inputEdit.getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRepliesLiveData().observe(this, this::showReplies);
        viewModel.getNewCommentLiveData().observe(this,this::onCommentAdded);
    }

    private void showReplies(BaseListRespond<VideoCommentData> commentList) {
        // Ends the load-more footer before the list changes.
        refreshLayout.finishLoadMore();
        // The view model advances page before posting a non-empty result, so page is 0 here only
        // while no non-empty page has arrived; otherwise items are appended.
        if (viewModel.getPage() == 0) {
            adapter.setNewData(commentList.getList());
        } else {
            adapter.addData(commentList.getList());
        }
    }

    private void onCommentAdded(VideoCommentData videoComment) {
        // New replies go to the top of the list.
        adapter.addData(0, videoComment);
        if(replyTarget!=null){
            // Clearing the flag first lets resetInput drop the target.
            replyTarget.setHttpIng(false);
        }
        resetInput();
    }
}
