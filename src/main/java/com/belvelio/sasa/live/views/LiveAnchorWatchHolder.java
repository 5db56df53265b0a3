/*
 * Runs the broadcaster's overlay on a live stream: the chat list, anchor info, elapsed-time label,
 * viewer count, reward banner and moderation dialogs. A TimerHandler drives three message chains
 * on the thread that ran initViews. Message 2 ticks once per second, polling the room status and
 * advancing the live clock. Message 3 counts how long the rating dialog has been up. Message 4
 * ends each four-second reward banner and pulls the next queued one. ViewModel observers connect
 * the clock to the rating flow (question, then rated check, then score dialog, then save) and turn
 * room and network status codes into the connecting banner or a "watch_live_end" bus event.
 */
package com.belvelio.sasa.live.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveAnchorViewModel;
import com.belvelio.sasa.live.adapter.LiveChatAdapter;
import com.belvelio.sasa.live.base.DefaultLiveView;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.lightfloat.FloatingLightController;
import com.belvelio.sasa.live.custom.TopGradual;
import com.belvelio.sasa.live.dialog.LiveMessageEditDialogFragment;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.dialog.LiveReplyDialogFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogFragment;
import com.belvelio.sasa.live.dialog.LiveSeeMoreDialogFragment;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.util.TimeFormatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the overlay views and their state; it also listens for dialog creation and destruction so
 * that every open dialog it shows can be closed together later.
 */
public class LiveAnchorWatchHolder extends DefaultLiveView<LiveAnchorViewModel> implements View.OnClickListener, AbsDialogFragment.LifecycleListener {

    private LinearLayout connectingLayout;
    private TextView anchorNameText;
    private LinearLayout anchorInfoLayout;
    private LinearLayout timeSpeedLayout;
    private TextView describeText;
    private HeadImageView headImageView;
    private ImageView imageView;
    private TextView anchorTimeText;
    private TextView watchNumText;
    private RecyclerView chatRecycler;
    private LiveChatAdapter chatAdapter;
    private LinearLayout rewardLayout;
    private HeadImageView rewardHeadImage;
    private TextView rewardNameText;
    private TextView rewardSentText;
    private TextView rewardNumText;
    private CircleImageView rewardHeadCircle;
    private ViewGroup rootView;
    private TextView liveTimeText;
    private FloatingLightController streamManager;
    /**
     * Created in initViews; release() empties its queue and drops its back-reference, so any
     * message after that does nothing.
     */
    private TimerHandler handler;

    /**
     * Toggled by taps on the root view; when true, the anchor info and time rows are visible.
     */
    private boolean infoVisible;
    private String anchorDescription;
    /**
     * Whether the description shows its full text (true) or is truncated with the "see more" label
     * (false); every setEllipsizedText call here passes this value.
     */
    private boolean seeMoreExpanded = false;
    /**
     * Taken from args[1]; 0 selects the broadcaster's own or public-account identity in initViews
     * and is also sent with every comment, rating and question request.
     */
    private int liveType;
    /**
     * Milliseconds the rating dialog has been open, advanced by 1000 per message-3 tick; it
     * returns to 0 after the 60-second close.
     */
    private long dialogShowTime;
    private String userId;
    private String headImage;
    private String nickName;
    /**
     * True while a reward banner is showing; new rewards are queued instead of replacing the one
     * on screen.
     */
    private boolean rewardShowing;

    /**
     * Set when the live clock reaches a mark accepted by TimeFormatUtil.isQuarterHourMark; cleared
     * after a rating is saved. The question, rated and success observers act only while it is
     * true.
     */
    private boolean isLiveStarted;
    private Long questionId;
    private String questionContent;
    /**
     * Dialogs reported through onCreated and not yet through onDestroyed; dismissDialogs closes
     * all of them.
     */
    private HashSet<DialogFragment> dialogs;

    /**
     * Used by onKeyboardHeightChanged to reduce how far the root view is shifted when a keyboard
     * opens.
     */
    private int scrollOffset;
    /**
     * Rewards that arrived while a banner was visible; they are shown one at a time in arrival
     * order as each banner expires.
     */
    private ConcurrentLinkedQueue<LiveChatBean> pendingRewards;
    public boolean chatEnabled;
    /**
     * Set by other classes; the room-status observer reacts to codes 4 and 0 only while this is
     * true.
     */
    public boolean isAnchorOnline;
    /**
     * Set when the score dialog opens; together with isLiveStarted it keeps the message-3 chain
     * running.
     */
    boolean scoreDialogShown;
    /**
     * Grows by exactly 1000 per tick, so the shown time counts handler ticks rather than reading a
     * wall clock.
     */
    private long liveElapsedMillis;
    /**
     * Display flag only: when false the time label shows just the state text, while
     * liveElapsedMillis keeps counting.
     */
    private boolean isLive;
    /**
     * Keeps the poor-network toast to once per bad period; it is cleared only when the room status
     * reports 0 with the anchor online.
     */
    private boolean networkPoor;
    /**
     * Overlay from args[2], made visible when the broadcaster confirms the leave dialog.
     */
    FrameLayout muteOverlay;

    public LiveAnchorWatchHolder(Context context, ViewGroup parentView, Object... args) {
        super(context, parentView, args);
    }

    /**
     * Reads the constructor arguments by position: a String description, an int live type and a
     * FrameLayout. A different order or type fails with ClassCastException. initViews reads the
     * first two, so they must be set before it runs.
     */
    @Override
    protected void setParams(Object... args) {
        super.setParams(args);
        anchorDescription = (String) args[0];
        liveType = (int) args[1];
        muteOverlay = (FrameLayout) args[2];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_anchor_watch_view_holder;
    }

    @Override
    public void initViews() {
        // The ViewModel is set up before any view wiring, because later calls in this holder go
        // through it.
        initViewModel();
        // The reward queue is created before anything can call showRewardNotice, which offers into
        // it.
        pendingRewards = new ConcurrentLinkedQueue<>();
        rootView = (ViewGroup) findView(R.id.root);
        liveTimeText = (TextView) findView(R.id.live_time);
        connectingLayout = (LinearLayout) findView(R.id.lly_connecting_bg);
        anchorNameText = (TextView) findView(R.id.tv_anchor_name);
        anchorInfoLayout = (LinearLayout) findView(R.id.lly_anchor_information);
        timeSpeedLayout = (LinearLayout) findView(R.id.lly_time_speed);
        describeText = (TextView) findView(R.id.tv_anchor_describe);
        describeText.setOnClickListener(this);
        headImageView = (HeadImageView) findView(R.id.iv_head);
        imageView = (ImageView) findView(R.id.iv_imageView);
        anchorTimeText = (TextView) findView(R.id.tv_anchor_time);
        watchNumText = (TextView) findView(R.id.tv_watch_num);
        chatRecycler = (RecyclerView) findView(R.id.chat_recyclerView);
        rewardLayout = (LinearLayout) findView(R.id.lly_reward);
        rewardHeadImage = (HeadImageView) findView(R.id.iv_head_iv);
        rewardNameText = (TextView) findView(R.id.tv_reward_name);
        rewardSentText = (TextView) findView(R.id.tv_reward_num);
        rewardNumText = (TextView) findView(R.id.tv_num);
        rewardHeadCircle = (CircleImageView) findView(R.id.iv_circleImageView);

        // Owns the stream-quality light shown by setStreamQuality; it is freed in release().
        streamManager = new FloatingLightController(context, parentView);
        // The handler binds to the looper of the thread running initViews, so all timer messages
        // run there.
        handler = new TimerHandler(this);
        chatRecycler = (RecyclerView) findView(R.id.chat_recyclerView);
        chatRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        chatRecycler.setLayoutManager(linearLayoutManager);
        TopGradual divider = new TopGradual();
        chatRecycler.addItemDecoration(divider);
        rootView.setOnClickListener(this);
        dialogs = new HashSet<>();
        chatAdapter = new LiveChatAdapter(context, liveType);
        // Long-press on a chat row opens the moderation menu, except for message types 3, 5 and 6.
        // Types 5 and 6 are the ones this class sends when blocking and unblocking a user.
        chatAdapter.setOnItemActionListener(new OnItemActionListener<LiveChatBean>() {
            @Override
            public void onItemAction(LiveChatBean bean, int pos) {
                LogUtils.logWithTag("ldw", "onItemClick: 长按监听用户id:" + bean.getUserId());
                if (bean.messageType != 3 && bean.messageType != 5 && bean.messageType != 6) {
                    showUserDialog(bean);
                }
            }
        });
        chatRecycler.setAdapter(chatAdapter);

        anchorNameText.setShadowLayer(3f, 0f, 2f, context.getResources().getColor(R.color.m_black_color_background));
        describeText.setShadowLayer(3f, 0f, 2f, context.getResources().getColor(R.color.m_black_color_background));
        userId = UserCookies.getUserInfo().getUserId();
        // Chooses which identity is shown as the anchor. With live type 0, a business user gets
        // the public account's head and nick and other users get their normal image and nickname;
        // any other live type uses the watch image and nickname. Only the business case passes the
        // account type to setAvatar; the rest pass 0.
        if (liveType == 0 && PostPrefs.getInstance().isBusinessUser()) {
            headImage = PostPrefs.getInstance().getPublicAccountInfo().getHead();
            nickName = PostPrefs.getInstance().getPublicAccountInfo().getNick();
        } else if (liveType == 0) {
            headImage = UserCookies.getUserInfo().getImage();
            nickName = UserCookies.getUserInfo().getNickname();
        } else {
            headImage = UserCookies.getUserInfo().getWatchImage();
            nickName = UserCookies.getUserInfo().getWatchNickName();
        }
        if (liveType == 0 && PostPrefs.getInstance().isBusinessUser()) {
            headImageView.setAvatar(PostPrefs.getInstance().getPublicAccountInfo().getType(), userId, headImage, 0);
        } else {
            headImageView.setAvatar(0, userId, headImage, 0);
        }
        describeText.setText(anchorDescription);
        anchorNameText.setText(nickName);
        // The truncation runs on the next layout pass, because the text view has no width yet at
        // this point.
        setEllipsizedText(context, describeText, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, seeMoreExpanded);
        // With LiveConfig.useAltLayout set, the extra image acts as a leave button.
        if (LiveConfig.useAltLayout) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this::onImageViewClick);
        }
    }

    private void onImageViewClick(View view) {
        showLeaveDialog();
    }

    /**
     * Opens the per-message action menu with the bean, audience flag 0 and the sender's home-black
     * state. Its copy, reply, delete and block callbacks go to the matching helpers below. The
     * first setLifecycleListener call registers this holder so the dialog is tracked in dialogs;
     * the second passes the button callbacks.
     */
    private void showUserDialog(LiveChatBean bean) {
        Log.i("ldw", "showUserDialog: " + bean.messageType + bean.getHomeBlack());
        LiveMessageEditDialogFragment liveMessageEditDialogFragment = new LiveMessageEditDialogFragment();
        liveMessageEditDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fromUserId", bean);
        bundle.putInt("audience", 0);
        bundle.putBoolean("isHomeBlack", bean.getHomeBlack());
        liveMessageEditDialogFragment.setArguments(bundle);
        liveMessageEditDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LiveMessageEditDialogFragment");
        liveMessageEditDialogFragment.setLifecycleListener(new LiveMessageEditDialogFragment.MessageEditListener() {
            @Override
            public void onCopy() {
                LogUtils.logWithTag("ldw", "onCopyListener: " + bean.getContent());
                copyToClipboard(bean.getContent());
            }

            @Override
            public void onReply() {
                showReplyDialog(bean);
            }

            @Override
            public void onDelete() {
                showDeleteDialog(bean);
            }

            @Override
            public void onBlockMike() {
                showBlockDialog(bean);
            }
        });
    }

    /**
     * Asks for confirmation before deleting a chat message. On OK it removes the message from the
     * local list first, then sends chat type 4 carrying the message id, then saves a type "4"
     * comment record with an empty list.
     */
    public void showDeleteDialog(LiveChatBean bean) {
        LivePublicDialogFragment livePublicDialogFragment = new LivePublicDialogFragment();
        livePublicDialogFragment.setLifecycleListener(this);
        Bundle bundle2 = new Bundle();
        bundle2.putString("mTitle", StringUtils2.getString(R.string.post_txt_delete_dialog_title));
        bundle2.putString("mContent", StringUtils2.getString(R.string.live_tips_delete_comment));
        bundle2.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
        bundle2.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        livePublicDialogFragment.setArguments(bundle2);
        livePublicDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LivePublicDialogFragment");
        livePublicDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                chatAdapter.removeMessage(bean);
                viewModel.sendChatMessage(bean.getId(), 4, null);
                LiveCommentSaveBean commentBean = viewModel.buildCommentBean(bean, "4", liveType + "", new ArrayList<>());
                viewModel.saveComment(commentBean);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * On confirm, the broadcaster does not leave the room: all remote audio is muted through the
     * shared engine and the mute overlay covers the view.
     */
    public void showLeaveDialog() {
        LivePublicDialogFragment livePublicDialogFragment = new LivePublicDialogFragment();
        livePublicDialogFragment.setLifecycleListener(this);
        Bundle bundle2 = new Bundle();
        bundle2.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_leave_live));
        bundle2.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_leave_live_content));
        bundle2.putString("mOk0", StringUtils2.getString(R.string.live_dialog_fragment_leave_live_sure));
        bundle2.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        livePublicDialogFragment.setArguments(bundle2);
        livePublicDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LivePublicDialogFragment");
        livePublicDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                LiveEngineManager.getInstance().getEngine().muteAllRemoteAudioStreams(true);
                muteOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the reply composer with the reply hint and the target message as
     * "reviewerInformation"; this holder does not handle the reply result.
     */
    private void showReplyDialog(LiveChatBean bean) {
        LiveReplyDialogFragment liveReplyDialogFragment = new LiveReplyDialogFragment();
        liveReplyDialogFragment.setLifecycleListener(this);
        Bundle bundle2 = new Bundle();
        bundle2.putString("hintContent", StringUtils2.getString(R.string.post_tip_live_write_reply));
        bundle2.putSerializable("reviewerInformation", bean);
        liveReplyDialogFragment.setArguments(bundle2);
        liveReplyDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LiveReplyDialogFragment");
    }

    /**
     * Shows unblock wording when the sender is already home-blacked and block wording otherwise.
     * OK reads getHomeBlack again. Unblock sends chat type 6 and saves comment type "8"; block
     * sends type 5 and saves type "6". Both record the target as the sender's user id and type,
     * with the current user as the source.
     */
    private void showBlockDialog(LiveChatBean bean) {
        LivePublicDialogFragment livePublicDialogFragment = new LivePublicDialogFragment();
        livePublicDialogFragment.setLifecycleListener(this);
        Bundle bundle2 = new Bundle();
        if (bean.getHomeBlack()) {
            bundle2.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_unblock));
            bundle2.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_unblock_user));
            bundle2.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
            bundle2.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        } else {
            bundle2.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_block_mike));
            bundle2.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_block_user));
            bundle2.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
            bundle2.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        }

        livePublicDialogFragment.setArguments(bundle2);
        livePublicDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LivePublicDialogFragment");
        livePublicDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                if (bean.getHomeBlack()) {
                    viewModel.sendChatMessage(bean.getUserNiceName(), 6, bean);
                    LiveCommentSaveBean commentBean = viewModel.buildCommentBean(bean, "8", liveType + "", new ArrayList<>());
                    commentBean.setToUserId(bean.getUserId());
                    commentBean.setToUserType(bean.getFromUserType() + "");
                    commentBean.setFromUserId(UserCookies.getUserInfo().getUserId());
                    viewModel.saveComment(commentBean);
                } else {
                    viewModel.sendChatMessage(bean.getUserNiceName(), 5, bean);
                    LiveCommentSaveBean commentBean = viewModel.buildCommentBean(bean, "6", liveType + "", new ArrayList<>());
                    commentBean.setToUserId(bean.getUserId());
                    commentBean.setToUserType(bean.getFromUserType() + "");
                    commentBean.setFromUserId(UserCookies.getUserInfo().getUserId());
                    viewModel.saveComment(commentBean);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The copy-success toast appears whether or not a clipboard service was returned.
     */
    public void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
    }

    /**
     * Posts tick message 2 for the next whole second of uptime: at uptime 12,345 ms it fires at
     * 13,000. updateLiveTime calls this again on every tick, so the chain keeps itself going once
     * started.
     */
    public void scheduleTimeTick() {
        if (handler != null) {
            handler.sendEmptyMessageAtTime(2, getAlignedUptime(1000));
        }
    }

    /**
     * Runs on each message-2 tick after the status poll. If liveTimeText is null it returns before
     * rescheduling, which ends the chain.
     */
    private void updateLiveTime() {
        if (liveTimeText == null) {
            return;
        }

        // The next tick is queued before any formatting or view work, so the clock keeps running
        // whatever the label branch below does.
        liveElapsedMillis += 1000;
        scheduleTimeTick();

        String formattedTime = TimeFormatUtil.formatDuration(liveElapsedMillis);
        if (isLive) {
            liveTimeText.setText(StringUtils2.getString(R.string.post_txt_live_state) + " " + formattedTime);
        } else {
            liveTimeText.setText(StringUtils2.getString(R.string.post_txt_live_state));
        }

        // At each mark accepted by TimeFormatUtil.isQuarterHourMark, the rating flow starts by
        // fetching the default question. Its answer arrives in the getQuestionDefault observer.
        if (TimeFormatUtil.isQuarterHourMark(liveElapsedMillis)) {
            isLiveStarted = true;
            viewModel.fetchQuestionDefault(liveType, 0);
        }

        if (anchorTimeText != null) {
            anchorTimeText.setText(formattedTime);
        }
        // The formatted time is written to preferences on every tick under "liveTime".
        PrefsStore.getInstance().putString("liveTime",formattedTime);
    }

    /**
     * Called on every one-second tick; the result reaches the getLiveStatus observer in
     * observeViewModel.
     */
    public void pollLiveRoomStatus() {
        Log.i("ldw", "liveRoomStatus: 轮询接口");
        viewModel.fetchLiveStatus();
    }

    /**
     * Starts the 60-second message-3 timer before showing the dialog, so updateDialogShowTime can
     * close it. A chosen star rate is saved for the stored questionId, and the getRateSuccess
     * observer reports the result.
     */
    private void showScoreDialog() {
        scoreDialogShown = true;
        scheduleScoreCheck();
        LiveScoreDialogFragment liveScoreDialogFragment = new LiveScoreDialogFragment();
        liveScoreDialogFragment.setLifecycleListener(this);
        Bundle bundle3 = new Bundle();
        bundle3.putString("content", questionContent);
        liveScoreDialogFragment.setArguments(bundle3);
        liveScoreDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LiveScoreDialogFragment");
        liveScoreDialogFragment.setLifecycleListener(new LiveScoreDialogFragment.StarReviewsListener() {
            @Override
            public void onStarReviewsClick(int rate) {
                viewModel.saveRate(liveType, questionId, rate, 0);
            }
        });
    }

    /**
     * Same alignment as scheduleTimeTick, but with message 3, which drives the dialog timeout.
     */
    private void scheduleScoreCheck() {
        if (handler != null) {
            handler.sendEmptyMessageAtTime(3, getAlignedUptime(1000));
        }
    }

    /**
     * Keeps counting only while both flags are true; when either is false the method returns
     * without rescheduling, and the message-3 chain stops. The exact 60000 check works because the
     * counter starts at 0 and grows in 1000 ms steps, reaching the limit on the 60th tick.
     */
    private void updateDialogShowTime() {
        if (isLiveStarted && scoreDialogShown) {
            dialogShowTime += 1000;
            LogUtils.logWithTag("ldw", "dialogShowTime: " + dialogShowTime);
            scheduleScoreCheck();
            // close the open dialogs after one minute
            if (dialogShowTime == 60000) {
                dismissDialogs();
                dialogShowTime = 0;
                scoreDialogShown = false;
            }
        }
    }

    /**
     * Closes every tracked dialog, not only the score dialog. It uses dismissAllowingStateLoss so
     * this works even after the activity has saved its state. Removal from the set happens later
     * through onDestroyed.
     */
    private void dismissDialogs() {
        if (dialogs == null) {
            return;
        }
        for (DialogFragment dialog : dialogs) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Changes only the label; liveElapsedMillis keeps its value and keeps growing on ticks either
     * way.
     */
    public void setLiveStarted(boolean live) {
        // liveTimeText must already be set by initViews.
        isLive = live;
        if (live) {
            liveTimeText.setText(StringUtils2.getString(R.string.post_txt_live_state) + " " + TimeFormatUtil.formatDuration(liveElapsedMillis));
        } else {
            liveTimeText.setText(StringUtils2.getString(R.string.post_txt_live_state));
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Stores the question and asks whether it was already rated, but only during the rating
        // window. A null bean or id is ignored.
        viewModel.getQuestionDefault().observe((BaseActivity) context, bean -> {
            if (bean == null || bean.getId() == null) {
                return;
            }
            if (isLiveStarted) {
                questionId = bean.getId();
                questionContent = bean.getContent();
                viewModel.checkRated(liveType, bean.getId(), 0);
            }
        });

        // A result of 0 opens the score dialog; any other result leaves it closed.
        viewModel.getRateResult().observe((BaseActivity) context, result -> {
            LogUtils.logWithTag("ldw", "直播间 onChanged: 是否评论过");
            if (isLiveStarted && result == 0) {
                LogUtils.logWithTag("ldw", "showAnchorLiveTime: 我要弹出评分框");
                showScoreDialog();
            }
        });

        // Any non-empty success string closes the rating window, so the same window cannot show
        // another toast.
        viewModel.getRateSuccess().observe((BaseActivity) context, isSuccess -> {
            if (isLiveStarted && !TextUtils.isEmpty(isSuccess)) {
                isLiveStarted = false;
                ToastUtil.showCustomToastRes(R.string.common_tip_msg_rating_success);
            }
        });

        // Status 4 and 0 show and hide the connecting banner only while the anchor is online;
        // status 0 also clears networkPoor. Status 1 posts "watch_live_end" with 0 regardless of
        // anchor state.
        viewModel.getLiveStatus().observe((BaseActivity) context, status -> {
            Log.i("ldw", "onChanged: 直播状态" + status);
            if (isAnchorOnline && status == 4) {
                connectingLayout.setVisibility(View.VISIBLE);
            } else if (isAnchorOnline && status == 0) {
                connectingLayout.setVisibility(View.GONE);
                networkPoor = false;
            } else if (status == 1) {
                LiveBus.getInstance().post("watch_live_end", 0);
            }
        });

        // Network status 6 shows the toast and connecting banner once, then stays silent until
        // networkPoor is cleared by a room status of 0.
        LiveBus.getInstance().with("watch_live_network_status", Integer.class).observe((LiveAnchorActivity) context, status -> {
            LogUtils.logWithTag("ldw", "onChanged:  直播间监听网络状态" + status);
            if (status == 6 && !networkPoor) {
                networkPoor = true;
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_txt_empty_network_not_good));
                connectingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void clearChatMessages() {
        if (chatAdapter != null) {
            chatAdapter.scrollToBottom();
        }
    }

    /**
     * The add is posted to the UI thread so callers on other threads can use it. runOnUiThread
     * runs it at once if the caller is already on the UI thread.
     */
    public void addChatMessage(LiveChatBean bean) {
        if (chatAdapter != null) {
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(bean);
                }
            });
        }
    }

    // shifts the root view up so the content stays above the soft keyboard
    public void onKeyboardHeightChanged(int visibleHeight, int keyboardHeight) {
        // Keyboard closed (height 0) resets the shift. With no offset, the root moves up by the
        // full keyboard height. With an offset below the keyboard height, it moves only by the
        // difference: offset 300 with keyboard 800 gives -500. An offset at or above the keyboard
        // height leaves the view where it is.
        if (rootView != null) {
            if (keyboardHeight == 0) {
                rootView.setTranslationY(0f);
                return;
            }
            if (scrollOffset == 0) {
                rootView.setTranslationY(-keyboardHeight);
                return;
            }
            if (scrollOffset > 0 && scrollOffset < keyboardHeight) {
                rootView.setTranslationY(scrollOffset - keyboardHeight);
            }
        }
    }

    /**
     * Shows one less than the reported count, posted to the UI thread; for example, a count of 5
     * displays as formatCount(4).
     */
    public void setWatchNum(int watchCount) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (watchNumText != null) {
                    watchNumText.setText(StringUtils2.formatCount(watchCount - 1));
                }
            }
        });
    }

    /**
     * chatAdapter is created in initViews, so this must not be called before it.
     */
    public void removeChatMessage(LiveChatBean bean) {
        chatAdapter.removeMessage(bean);
    }

    public void setStreamQuality(int level) {
        if (streamManager != null) {
            streamManager.showLight(level);
        }
    }

    /**
     * Removing pending message 1 first keeps only one queued. With a 500 ms delay,
     * getAlignedUptime does not align it, so it fires exactly 500 ms from now.
     */
    public void scheduleTimeUpdate() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageAtTime(1, getAlignedUptime(500));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the root shows or hides the info rows. Showing them always starts the
        // description collapsed and truncated again.
        if (id == R.id.root) {
            infoVisible = !infoVisible;
            if (infoVisible) {
                anchorInfoLayout.setVisibility(View.VISIBLE);
                timeSpeedLayout.setVisibility(View.VISIBLE);
                seeMoreExpanded = false;
                describeText.setMaxLines(2);
                setEllipsizedText(context, describeText, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, seeMoreExpanded);
            } else {
                anchorInfoLayout.setVisibility(View.GONE);
                timeSpeedLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.tv_anchor_describe) {
            if (seeMoreExpanded) {
                seeMoreExpanded = false;
                describeText.setMaxLines(2);
            } else {
                seeMoreExpanded = true;
                describeText.setMaxLines(2);
                showSeeMoreDialog();
            }
            setEllipsizedText(context, describeText, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, seeMoreExpanded);
        }
    }

    /**
     * Passes the same identity chosen in initViews (description, nick, image, user id). The user
     * type is the public-account type only for a business user on live type 0, otherwise 0.
     */
    private void showSeeMoreDialog() {
        LiveSeeMoreDialogFragment liveSeeMoreDialogFragment = new LiveSeeMoreDialogFragment();
        liveSeeMoreDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("anchorDescription", anchorDescription);
        bundle.putString("nickName", nickName);
        bundle.putString("image", headImage);
        bundle.putString("userId", userId);
        if (liveType == 0 && PostPrefs.getInstance().isBusinessUser()) {
            bundle.putInt("userType", PostPrefs.getInstance().getPublicAccountInfo().getType());
        } else {
            bundle.putInt("userType", 0);
        }
        bundle.putInt("live_studio_type", 0);
        liveSeeMoreDialogFragment.setArguments(bundle);
        liveSeeMoreDialogFragment.show(((BaseActivity) context).getSupportFragmentManager(), "LiveSeeMoreDialogFragment");
    }

    /**
     * Shows at most one banner at a time; rewards that arrive meanwhile wait in the queue. Three
     * rewards arriving together appear at 0 s, 4 s and 8 s, each started when message 4 ends the
     * one before. Reward type "1" shows the anonymous name and icon in place of the sender's
     * avatar and nickname.
     */
    public void showRewardNotice(LiveChatBean bean) {
        if (rewardShowing) {
            if (pendingRewards != null) {
                pendingRewards.offer(bean);
            }
        } else {
            rewardShowing = true;
            rewardLayout.setVisibility(View.VISIBLE);
            if (!bean.getRewardType().equals("1")) {
                rewardHeadImage.setAvatar(bean.getFromUserType(), bean.getUserId(), bean.getUserPic(), 0);
                rewardHeadCircle.setBackgroundResource(R.drawable.icon_live_gift_head);
                rewardNameText.setText(bean.getUserNiceName());
            } else {
                rewardNameText.setText(StringUtils2.getString(R.string.live_ctrl_anonymous));
                rewardHeadCircle.setBackgroundResource(R.drawable.icon_live_anonymous_tip);
            }
            rewardSentText.setText("Sent stars x" + bean.getRewardNum());
            rewardNumText.setText("X" + bean.getRewardNum());
            // Message 4 carries the bean and hides the banner after 4000 ms.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = bean;
                message.what = 4;
                handler.sendMessageDelayed(message, 4000);
            }
        }
    }

    /**
     * Called for every dialog opened with this holder as lifecycle listener. Besides tracking it,
     * it marks the description as expanded, so the full text is set (still limited to two lines)
     * with no "see more" label.
     */
    @Override
    public void onCreated(AbsDialogFragment dialogFragment) {
        if (dialogs != null && dialogFragment != null) {
            dialogs.add(dialogFragment);
            seeMoreExpanded = true;
            describeText.setMaxLines(2);
            setEllipsizedText(context, describeText, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, seeMoreExpanded);
        }
    }

    /**
     * Removes the dialog from tracking and always returns the description to its truncated form,
     * even if the dialog was not tracked.
     */
    @Override
    public void onDestroyed(AbsDialogFragment dialogFragment) {
        if (dialogs != null && dialogFragment != null) {
            dialogs.remove(dialogFragment);
        }
        seeMoreExpanded = false;
        describeText.setMaxLines(2);
        setEllipsizedText(context, describeText, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, seeMoreExpanded);
    }

    /**
     * Empty or null text returns without touching the view. Otherwise it adds a one-time layout
     * listener, because the view's width is only known after layout. Each call adds its own
     * listener, and each removes itself after its first run.
     */
    public void setEllipsizedText(Context context, TextView textView, int maxLines, String text, String expandDesc, int expandColorResId, boolean isExpanded) {
        if (TextUtils.isEmpty(text)) return;
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isExpanded) {
                    textView.setText(text);
                } else {
                    // Treats the lines as one strip: width 600 with padding 40 over 2 lines gives
                    // 1120 px, and a 100 px label leaves 1020 px for the text.
                    int horizontalPadding = textView.getPaddingLeft() + textView.getPaddingRight();
                    TextPaint paint = textView.getPaint();
                    float paintTextSize = textView.getTextSize();
                    int expandDescCharCount = expandDesc.length();
                    // truncates against the view's inner width over maxLines, less the label width
                    float availableWidth = (textView.getWidth() - horizontalPadding) * maxLines - paint.measureText(expandDesc);
                    CharSequence ellipsize = TextUtils.ellipsize(text, paint, availableWidth, TextUtils.TruncateAt.END);
                    // ellipsize returns the text unchanged when it fits, so a shorter result means
                    // truncation happened and the label is needed.
                    boolean overflow = ellipsize.length() < text.length();
                    if (overflow) {
                        CharSequence seeMoreText = ellipsize + expandDesc;
                        SpannableStringBuilder spannable = new SpannableStringBuilder(seeMoreText);
                        // Colours only the appended label: the span covers the last
                        // expandDesc.length() characters of the combined text.
                        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(expandColorResId)), seeMoreText.length() - expandDescCharCount, seeMoreText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.setText(spannable);
                    } else {
                        textView.setText(text);
                    }
                }
                // Removes the listener by the method name available on the running API level, so
                // it runs only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    // delays of a second or more are aligned to a whole second of uptime
    private long getAlignedUptime(int delayMillis) {
        // For delays of 1000 ms or more, the sub-second part of now is dropped. At uptime 12,345
        // ms with a 1000 ms delay, it returns 13,000 (the next whole second) instead of 13,345.
        // Shorter delays are added as they are, so 500 gives 12,845.
        long now = SystemClock.uptimeMillis();
        long offset = now % 1000;
        return delayMillis < 1000 ? now + delayMillis : now + delayMillis + (-offset);
    }

    /**
     * Stops all handler messages and detaches the handler, frees the light controller and clears
     * the chat. It also resets rewardShowing, so a later reward is shown at once instead of
     * queued.
     */
    public void release() {
        if (handler != null) {
            handler.releaseHandler();
        }
        if (streamManager != null) {
            streamManager.release();
        }
        if (chatAdapter != null) {
            chatAdapter.clearMessages();
        }
        rewardShowing = false;
    }

    /**
     * Static, and holds the owner only weakly, so queued messages do not keep a discarded holder
     * alive; a message after collection or release finds no owner and returns.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<LiveAnchorWatchHolder> owner;

        public TimerHandler(LiveAnchorWatchHolder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            WeakReference<LiveAnchorWatchHolder> ownerRef = this.owner;
            LiveAnchorWatchHolder owner = ownerRef == null ? null : ownerRef.get();
            if (owner == null) {
                return;
            }
            // Message 2 is the one-second tick (status poll, then clock update), 3 the
            // rating-dialog timer and 4 the end of a reward banner. Any other code is ignored.
            switch (msg.what) {
                case 2:
                    owner.pollLiveRoomStatus();
                    owner.updateLiveTime();
                    break;
                case 3:
                    owner.updateDialogShowTime();
                    break;
                case 4:
                    owner.rewardShowing = false;
                    owner.rewardLayout.setVisibility(View.GONE);
                    // Showing the next queued reward right after clearing rewardShowing starts its
                    // own four-second message, which continues the chain until the queue is empty.
                    LiveChatBean nextReward = owner.pendingRewards.poll();
                    if (nextReward != null) {
                        owner.showRewardNotice(nextReward);
                    }
                    break;
                default:
            }
        }

        /**
         * Passing null removes every pending message and callback of this handler; clearing owner
         * makes any message already being delivered return early.
         */
        public void releaseHandler() {
            removeCallbacksAndMessages(null);
            owner = null;
        }
    }
}
