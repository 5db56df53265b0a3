/*
 * Drives the audience-side overlay of a live room: anchor info, chat list, viewer count, live
 * timer, reward banner and a timed rating dialog. setParams unpacks the constructor arguments,
 * initViews binds views and the chat adapter, and observeViewModel subscribes to view-model
 * LiveData and LiveBus events that update follow state, rating and connection status. A
 * WatchHandler chain of one-second messages polls the live status and advances the timer. When
 * TimeFormatUtil.isQuarterHourMark matches, it enables scoring, fetches a question, checks whether
 * it was rated and may open a score dialog that closes after 60 seconds. Dialogs report creation
 * and destruction back here, which keeps a set of open dialogs and the description's collapsed
 * state in step.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.activtiy.LiveAnchorViewModel;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.live.adapter.LiveChatAdapter;
import com.belvelio.sasa.live.base.DefaultLiveView;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.bean.LiveQuestionDefaultBean;
import com.belvelio.sasa.live.bean.LiveSendStarUserBean;
import com.belvelio.sasa.live.bean.MomentUserBean;
import com.belvelio.sasa.live.bean.WatchUserBean;
import com.belvelio.sasa.live.custom.TopGradual;
import com.belvelio.sasa.live.dialog.LiveMessageEditDialogFragment;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.dialog.LiveReplyDialogFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogFragment;
import com.belvelio.sasa.live.dialog.LiveSeeMoreDialogFragment;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.lightfloat.FloatingLightController;
import com.belvelio.sasa.live.util.TimeFormatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements OnClickListener for the root, description and head views, and
 * AbsDialogFragment.LifecycleListener so that every dialog it opens reports when it is created and
 * destroyed.
 */
public class LiveAudienceWatchHolder extends DefaultLiveView<LiveAnchorViewModel> implements View.OnClickListener, AbsDialogFragment.LifecycleListener {

    private int anchorUserType;//	用户类型
    private String anchorImage;//	用户图像
    private String anchorNickName;//	用户昵称
    private String anchorDescription;//直播描述
    private String anchorUserId;//用户ID
    /**
     * Flipped by each click on the root view; true shows the anchor info and time rows, false
     * hides them.
     */
    private boolean panelVisible;//设置布局是否可见
    private String questionContent;
    /**
     * Set only while canScore is true and a question with a non-null id arrives; passed to
     * saveRate when the user picks a rating.
     */
    private Long questionId;
    /**
     * Turned on by tickLiveTime at each quarter-hour mark and off by a non-empty rate-success
     * result. It gates the question fetch handling, the rate-result check and the score dialog
     * countdown.
     */
    private boolean canScore;//是否可评分
    /**
     * Holds rewards that arrive while a banner is already showing; handler message 4 takes one at
     * a time from its head.
     */
    private ConcurrentLinkedQueue<LiveChatBean> rewardQueue;

    private HeadImageView anchorHead;//头像
    private TextView anchorNameView;//昵称
    private TextView describeView;//描述
    private TextView anchorTimeView;//直播时长
    private TextView watchNumView;//观看人数
    private LinearLayout anchorInfoLayout;//主播信息
    private LinearLayout timeSpeedLayout;//时长
    private LinearLayout connectingLayout;//网络状态
    private LinearLayout rewardLayout;//打赏
    private HeadImageView rewardHead;
    private TextView rewardName, rewardNumView;
    private TextView rewardCountView;
    private TextView waitingText;
    private ViewGroup rootView;//根布局
    private RecyclerView chatRecycler;//聊天列表
    private TextView liveTimeView;//直播时间
    /**
     * Start of the live session in epoch milliseconds (params[4]); elapsedSince subtracts it from
     * System.currentTimeMillis().
     */
    private long startTime;
    /**
     * Milliseconds since startTime. startTimer recomputes it from the wall clock, and tickLiveTime
     * adds 1000 before that recompute.
     */
    private long elapsedTime;
    private FloatingLightController chatController;//聊天pop
    private WatchHandler handler;//定时器
    private boolean describeExpanded = false;//是否拉开
    private int keyboardHeight;
    private boolean hasCommented;//是否评论过
    /**
     * Milliseconds the score dialog has been up, counted in steps of 1000 by tickDialogTime.
     */
    private long dialogShowTime;
    private int studioType;//直播间类型
    /**
     * Dialogs that are currently alive, added in onCreated and removed in onDestroyed;
     * dismissDialogs closes all of them when the score countdown ends.
     */
    private HashSet<DialogFragment> dialogFragments;
    /**
     * The last see-more dialog created; refreshSeeMore pushes follow changes into it. The field
     * keeps the reference after that dialog closes.
     */
    private LiveSeeMoreDialogFragment seeMoreDialog;
    private boolean liveStarted;
    private LiveChatAdapter chatAdapter;
    private CircleImageView rewardIcon;
    /**
     * True while a reward banner is on screen; further rewards are queued instead of shown.
     */
    private boolean rewardShowing;
    /**
     * Limits the weak-network toast to once; a live status of 0 while liveActive is true clears it
     * again.
     */
    private boolean networkWarned;
    boolean scoreDialogShown;
    /**
     * Only read in this class: status codes 4 and 0 change the connecting overlay only when it is
     * true.
     */
    public boolean liveActive;
    /**
     * Both beans start as empty instances, so the follow handlers and the see-more dialog can read
     * them before any server data arrives.
     */
    private WatchUserBean watchUser = new WatchUserBean();
    private MomentUserBean momentUser = new MomentUserBean();

    //参数解析
    @Override
    protected void setParams(Object... params) {
        // The argument order is fixed: image, nickname, description, user id, start time (long),
        // user type, studio type. A different order or type makes a cast throw, and fewer than
        // seven arguments throws an index error.
        super.setParams(params);
        anchorImage = (String) params[0];
        anchorNickName = (String) params[1];
        anchorDescription = (String) params[2];
        anchorUserId = (String) params[3];
        startTime = (long) params[4];
        anchorUserType = (int) params[5];
        studioType = (int) params[6];
    }

    public LiveAudienceWatchHolder(Context context, ViewGroup container, Object... params) {
        super(context, container, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audience_watch_view_holder;
    }

    @Override
    public void initViews() {
        // The view model must exist first, because viewAccount at the end of this method calls it.
        initViewModel();
        rewardQueue = new ConcurrentLinkedQueue<>();
        rootView = (ViewGroup) findView(R.id.root);
        anchorInfoLayout = (LinearLayout) findView(R.id.lly_anchor_information);
        anchorNameView = (TextView) findView(R.id.tv_anchor_name);
        timeSpeedLayout = (LinearLayout) findView(R.id.lly_time_speed);
        describeView = (TextView) findView(R.id.tv_anchor_describe);
        describeView.setOnClickListener(this);
        anchorTimeView = (TextView) findView(R.id.tv_anchor_time);
        liveTimeView = (TextView) findView(R.id.live_time);
        chatRecycler = (RecyclerView) findView(R.id.chat_recyclerView);
        watchNumView = (TextView) findView(R.id.tv_watch_num);
        rewardLayout = (LinearLayout) findView(R.id.lly_reward);
        rewardHead = (HeadImageView) findView(R.id.iv_head_iv);
        rewardName = (TextView) findView(R.id.tv_reward_name);
        rewardNumView = (TextView) findView(R.id.tv_reward_num);
        waitingText = (TextView) findView(R.id.tv_describe);
        rewardCountView = (TextView) findView(R.id.tv_num);
        connectingLayout = (LinearLayout) findView(R.id.lly_connecting_bg);
        rewardIcon = (CircleImageView) findView(R.id.iv_circleImageView);
        // The floating chat controller is attached to parentView; setChatMode forwards levels to
        // it.
        chatController = new FloatingLightController(context, parentView);
        // Created on the thread running initViews, so timer ticks and reward messages are handled
        // on that thread's looper.
        handler = new WatchHandler(this);
        chatRecycler = (RecyclerView) findView(R.id.chat_recyclerView);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        chatRecycler.addItemDecoration(new TopGradual());
        rootView.setOnClickListener(this);
        dialogFragments = new HashSet<>();
        // studioType is already set by setParams here, and the adapter takes it at
        // construction.
        chatAdapter = new LiveChatAdapter(context, studioType);
        // Tapping a chat row opens the edit menu for that message.
        chatAdapter.setOnItemActionListener(new OnItemActionListener<LiveChatBean>() {
            @Override
            public void onItemAction(LiveChatBean bean, int position) {
                // Messages of types 3, 5 and 6 open no menu.
                if (bean.messageType == 3 || bean.messageType == 5 || bean.messageType == 6) {
                    return;
                }
                showMessageEditDialog(bean);
            }
        });
        chatRecycler.setAdapter(chatAdapter);
        // A 3 px blur shadow offset 2 px down keeps the white-on-video name readable; the
        // description gets the same below.
        anchorNameView.setShadowLayer(3, 0f, 2f, context.getResources().getColor(R.color.m_black_color_background));
        describeView.setShadowLayer(3, 0f, 2f, context.getResources().getColor(R.color.m_black_color_background));
        anchorNameView.setText(anchorNickName);
        anchorHead = (HeadImageView) findView(R.id.iv_head);
        anchorHead.setOnClickListener(this);
        anchorHead.setAvatar(anchorUserType, anchorUserId, anchorImage, 0);
        // Starts collapsed to two lines with a coloured see-more suffix; describeExpanded is false
        // here.
        setClampedText(context, describeView, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, describeExpanded);
        // Requests the anchor's account data for this user type and studio type.
        viewModel.viewAccount(anchorUserId, anchorUserType, studioType);
    }

    private void showMessageEditDialog(final LiveChatBean bean) {
        // The first setLifecycleListener registers this holder for create and destroy callbacks;
        // the later call, with a MessageEditListener, wires the copy, reply, delete and block
        // actions. The two calls take different listener types.
        LiveMessageEditDialogFragment dialog = new LiveMessageEditDialogFragment();
        dialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        // The key "fromUserId" carries the whole message bean, not an id.
        bundle.putSerializable("fromUserId", bean);
        bundle.putString("userId", anchorUserId);
        bundle.putInt("audience", 1);
        bundle.putBoolean("isHomeBlack", bean.getHomeBlack());
        dialog.setArguments(bundle);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "LiveMessageEditDialogFragment");
        dialog.setLifecycleListener(new LiveMessageEditDialogFragment.MessageEditListener() {
            @Override
            public void onCopy() {
                LogUtils.logWithTag("LiveWatch", "onCopyListener: " + bean.getContent());
                copyText(bean.getContent());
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
     * 复制内容
     *
     * @param content
     */
    public void copyText(String content) {
        // Both the clip data and the success toast are produced even when the clipboard service is
        // null; only setPrimaryClip is skipped then.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("text", content);
        if (cm != null) {
            cm.setPrimaryClip(clip);
        }
        //复制成功的提示框
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
    }

    /***
     * 删除评论
     * */
    public void showDeleteDialog(final LiveChatBean bean) {
        LivePublicDialogFragment dialog = new LivePublicDialogFragment();
        dialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", StringUtils2.getString(R.string.post_txt_delete_dialog_title));
        bundle.putString("mContent", StringUtils2.getString(R.string.live_tips_delete_comment));
        bundle.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
        bundle.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setArguments(bundle);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "LivePublicDialogFragment");
        dialog.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                // On confirm, the message is first removed from the local list, then a type-4 chat
                // message carrying its id is sent. For any message type other than 3, a comment
                // record with code "4" is also saved.
                chatAdapter.removeMessage(bean);
                viewModel.sendChatMessage(bean.getId(), 4, null);
                if (bean.messageType != 3) {
                    viewModel.saveComment(viewModel.buildCommentBean(bean, "4", studioType + "", new ArrayList<>()));
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Status 1 shows the waiting-for-anchor text; any other value shows the generic
     * waiting-for-stream text.
     */
    public void setWaitingStatus(int status) {
        if (status == 1) {
            waitingText.setText(StringUtils2.getString(R.string.live_common_waiting_stream_anchor));
        } else {
            waitingText.setText(StringUtils2.getString(R.string.live_common_waiting_stream));
        }
    }

    private void showReplyDialog(final LiveChatBean bean) {
        LiveReplyDialogFragment replyDialog = new LiveReplyDialogFragment();
        replyDialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("hintContent", StringUtils2.getString(R.string.post_tip_live_write_reply));
        // The reply dialog receives the whole message bean under "reviewerInformation"; it has no
        // action listener here, only the lifecycle callbacks.
        bundle.putSerializable("reviewerInformation", bean);
        replyDialog.setArguments(bundle);
        replyDialog.show(((BaseActivity) context).getSupportFragmentManager(), "LiveReplyDialogFragment");
    }

    private void showBlockDialog(final LiveChatBean bean) {
        LivePublicDialogFragment dialog = new LivePublicDialogFragment();
        dialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        // The dialog's text follows the user's current block flag: true offers to unblock, false
        // offers to block.
        if (bean.getHomeBlack()) {
            bundle.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_unblock));
            bundle.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_unblock_user));
            bundle.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
            bundle.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        } else {
            bundle.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_block_mike));
            bundle.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_block_user));
            bundle.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
            bundle.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        }
        dialog.setArguments(bundle);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "LivePublicDialogFragment");
        dialog.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                // Unblock sends chat type 6 and saves a record with code "8"; block sends chat
                // type 5 and saves code "6". Both records target the message author's id and type
                // and come from the signed-in user.
                if (bean.getHomeBlack()) {
                    viewModel.sendChatMessage(bean.getUserNiceName(), 6, bean);
                    LiveCommentSaveBean liveCommentSaveBean = viewModel.buildCommentBean(bean, "8", studioType + "", new ArrayList<>());
                    liveCommentSaveBean.setToUserId(bean.getUserId());
                    liveCommentSaveBean.setToUserType(bean.getFromUserType() + "");
                    liveCommentSaveBean.setFromUserId(UserCookies.getUserInfo().getUserId());
                    viewModel.saveComment(liveCommentSaveBean);
                } else {
                    viewModel.sendChatMessage(bean.getUserNiceName(), 5, bean);
                    LiveCommentSaveBean liveCommentSaveBean = viewModel.buildCommentBean(bean, "6", studioType + "", new ArrayList<>());
                    liveCommentSaveBean.setToUserId(bean.getUserId());
                    liveCommentSaveBean.setToUserType(bean.getFromUserType() + "");
                    liveCommentSaveBean.setFromUserId(UserCookies.getUserInfo().getUserId());
                    viewModel.saveComment(liveCommentSaveBean);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Each call resynchronises elapsedTime and queues exactly one message 2. tickLiveTime calls
     * this again, which forms a repeating one-second chain, so a second outside call would run a
     * second chain next to the first.
     */
    public void startTimer() {
        elapsedTime = elapsedSince(startTime);
        if (handler != null) {
            // The tick is aimed at the next whole second of uptime (see nextTickTime), so ticks do
            // not drift with handling delay.
            handler.sendEmptyMessageAtTime(2, nextTickTime(1000));
        }
    }

    /**
     * Before the live starts, only the status label is shown; afterwards the formatted elapsed
     * time is added.
     */
    public void setLiveStarted(boolean liveStarted) {
        this.liveStarted = liveStarted;
        if (liveStarted) {
            liveTimeView.setText(StringUtils2.getString(R.string.post_txt_live_state) + " " + TimeFormatUtil.formatDuration(elapsedTime));
        } else {
            liveTimeView.setText(StringUtils2.getString(R.string.post_txt_live_state));
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getQuestionDefault().observe((BaseActivity) context, new Observer<LiveQuestionDefaultBean>() {
            @Override
            public void onChanged(LiveQuestionDefaultBean liveQuestionDefaultBean) {
                handleQuestionDefault(liveQuestionDefaultBean);
            }

            public void handleQuestionDefault(LiveQuestionDefaultBean bean) {
                // A null bean or a bean without an id is ignored.
                if (bean == null || bean.getId() == null) {
                    return;
                }
                // The question is only kept while scoring is on; checkRated's answer arrives
                // through getRateResult below.
                if (canScore) {
                    questionId = bean.getId();
                    questionContent = bean.getContent();
                    viewModel.checkRated(studioType, bean.getId(), 1);
                }
            }
        });
        viewModel.getRateResult().observe((BaseActivity) context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleRateResult(integer);
            }

            public void handleRateResult(Integer integer) {
                Log.i("LiveWatch", "直播间 onChanged: 是否评论过");
                // The score dialog opens only for a result of 0 while scoring is on and
                // markCommented has not been called. A null Integer would throw when unboxed here.
                if (canScore && integer == 0 && !hasCommented) {
                    Log.i("LiveWatch", "showScoreDialog: 我要弹出评分框");
                    showScoreDialog();
                }
            }
        });
        viewModel.getRateSuccess().observe((BaseActivity) context, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleRateSuccess(s);
            }

            public void handleRateSuccess(String s) {
                // The first non-empty success result ends scoring for this window; that also stops
                // the score dialog countdown in tickDialogTime.
                if (canScore && !TextUtils.isEmpty(s)) {
                    canScore = false;
                    ToastUtil.showCustomToastRes(R.string.common_tip_msg_rating_success);
                }
            }
        });
        viewModel.getMomentUser().observe((BaseActivity) context, new Observer<MomentUserBean>() {
            @Override
            public void onChanged(MomentUserBean bean) {
                handleMomentUser(bean);
            }

            public void handleMomentUser(MomentUserBean bean) {
                // Each user bean replaces the stored one, and an open see-more dialog is refreshed
                // from it.
                momentUser = bean;
                refreshSeeMore();
            }
        });
        viewModel.getWatchUser().observe((BaseActivity) context, new Observer<WatchUserBean>() {
            @Override
            public void onChanged(WatchUserBean bean) {
                handleWatchUser(bean);
            }

            public void handleWatchUser(WatchUserBean bean) {
                watchUser = bean;
                refreshSeeMore();
            }
        });
        viewModel.getFollowState().observe((BaseActivity) context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleFollowState(integer);
            }

            public void handleFollowState(Integer integer) {
                // Only a follow result of 2 counts as followed; both beans are marked and other
                // screens are told through "watch_refresh_follow" with 1.
                if (integer == 2) {
                    momentUser.setFollowingByMe(1);
                    watchUser.setIsFollow(1);
                    refreshSeeMore();
                    LiveBus.get().post("watch_refresh_follow", 1);
                }
            }
        });
        viewModel.getFollow().observe((BaseActivity) context, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleUnfollow(s);
            }

            // Any value from getFollow is treated as an unfollow: both beans are cleared and 0 is
            // posted to "watch_refresh_follow".
            public void handleUnfollow(String s) {
                momentUser.setFollowingByMe(0);
                watchUser.setIsFollow(0);
                refreshSeeMore();
                LiveBus.get().post("watch_refresh_follow", 0);
            }
        });
        viewModel.getLiveStatus().observe((BaseActivity) context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleLiveStatus(integer);
            }

            public void handleLiveStatus(Integer integer) {
                Log.i("LiveWatch", "onChanged: 直播状态" + integer);
                // While liveActive is true, 4 shows the connecting overlay and 0 hides it and
                // re-arms the network warning. Status 1 posts "watch_live_end" whatever liveActive
                // is.
                if (liveActive && integer == 4) {
                    connectingLayout.setVisibility(View.VISIBLE);
                } else if (liveActive && integer == 0) {
                    connectingLayout.setVisibility(View.GONE);
                    networkWarned = false;
                } else if (integer == 1) {
                    LiveBus.get().post("watch_live_end", 0);
                }
            }
        });
        LiveBus.get().with("watch_live_network_status", Integer.class).observeEvent((LiveAudienceActivity) context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleNetworkStatus(integer);
            }

            public void handleNetworkStatus(Integer integer) {
                LogUtils.logWithTag("LiveWatch", "onChanged:  直播间监听网络状态" + integer);
                // Status 6 shows the toast and overlay only the first time; later 6s do nothing
                // until status 0 resets networkWarned.
                if (integer == 6 && !networkWarned) {
                    networkWarned = true;
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_txt_empty_network_not_good));
                    connectingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Once set, a rate result of 0 no longer opens the score dialog; nothing in this class sets it
     * back.
     */
    public void markCommented() {
        hasCommented = true;
    }

    private void refreshSeeMore() {
        if (seeMoreDialog != null) {
            // Studio type 1 maps the watch bean's follow code through followState; other types
            // pass the moment bean's value unchanged.
            if (studioType == 1) {
                seeMoreDialog.updateFollowState(followState(watchUser.getIsFollow()));
            } else {
                seeMoreDialog.updateFollowState(momentUser.getFollowingByMe());
            }
        }
    }

    //累加一秒钟
    private void tickLiveTime() {
        // The += 1000 value is what the quarter-hour check sees. startTimer then resets
        // elapsedTime from the wall clock and queues the next tick, so the text shown follows the
        // clock. If liveTimeView is null, no next tick is queued and the timer chain stops.
        if (liveTimeView != null) {
            elapsedTime += 1000;
            if (TimeFormatUtil.isQuarterHourMark(elapsedTime)) {
                canScore = true;
                viewModel.fetchQuestionDefault(studioType, 1);
            }
            startTimer();
            if (liveStarted) {
                liveTimeView.setText(StringUtils2.getString(R.string.post_txt_live_state) + " " + TimeFormatUtil.formatDuration(elapsedTime));
            } else {
                liveTimeView.setText(StringUtils2.getString(R.string.post_txt_live_state));
            }
        }
        if (anchorTimeView != null) {
            anchorTimeView.setText(TimeFormatUtil.formatDuration(elapsedTime));
        }
    }

    /**
     * The countdown is reset and its first tick queued before the dialog is shown; the dialog
     * registers itself in dialogFragments through onCreated.
     */
    private void showScoreDialog() {
        scoreDialogShown = true;
        dialogShowTime = 0;
        scheduleDialogCheck();
        LiveScoreDialogFragment scoreDialog = new LiveScoreDialogFragment();
        scoreDialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("content", questionContent);
        scoreDialog.setArguments(bundle);
        scoreDialog.show(((BaseActivity) context).getSupportFragmentManager(), "LiveScoreDialogFragment");
        scoreDialog.setLifecycleListener(new LiveScoreDialogFragment.StarReviewsListener() {
            @Override
            public void onStarReviewsClick(int rate) {
                // Saves the chosen rating against the question id kept in handleQuestionDefault.
                viewModel.saveRate(studioType, questionId, rate, 1);
            }
        });
    }

    /**
     * Uses message 3 at the next whole second, the same alignment as the live timer.
     */
    private void scheduleDialogCheck() {
        if (handler != null) {
            handler.sendEmptyMessageAtTime(3, nextTickTime(1000));
        }
    }

    //点击评论,弹框显示1分钟后自动关闭
    private void tickDialogTime() {
        // Once canScore turns false, for example after a rating succeeds, the countdown stops
        // without resetting dialogShowTime. showScoreDialog() restores 0 before a new countdown.
        if (canScore) {
            if (scoreDialogShown) {
                dialogShowTime += 1000;
                Log.i("LiveWatch", "dialogShowTime: " + dialogShowTime);
                scheduleDialogCheck();
                // The count goes 1000, 2000 and so on from 0, so it equals 60000 after 60 ticks.
                // The next tick is queued before this check, and that last tick finds
                // scoreDialogShown false and schedules nothing more.
                if (dialogShowTime == 60 * 1000) {
                    // Closes every tracked dialog, not only the score dialog;
                    // dismissAllowingStateLoss avoids the exception a plain dismiss raises after
                    // state is saved.
                    dismissDialogs();
                    dialogShowTime = 0;
                    scoreDialogShown = false;
                }
            }
        }
    }

    private void dismissDialogs() {
        if (dialogFragments != null) {
            for (DialogFragment dialog : dialogFragments) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Only calls scrollToBottom on the adapter; no messages are removed here.
     */
    public void clearChat() {
        if (chatAdapter != null) {
            chatAdapter.scrollToBottom();
        }
    }

    public void addChatMessage(final LiveChatBean bean) {
        if (chatAdapter != null) {
            //强制在主线程中执行
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.addMessage(bean);
                }
            });
        }
    }

    /**
     * 键盘弹出
     *
     * @param i
     * @param keyboardHeight
     */
    public void setPanelOffset(int i, int keyboardHeight) {
        // A new height of 0 resets the shift. A stored height of 0 moves the root up by the full
        // height, for example 800 gives -800. A stored 600 with a new 800 gives -200. Other
        // combinations leave the current translation.
        if (rootView != null) {
            if (keyboardHeight == 0) {
                //键盘收回
                rootView.setTranslationY(0);
            } else if (this.keyboardHeight == 0) {
                //键盘唤出
                rootView.setTranslationY(-keyboardHeight);
            } else if (this.keyboardHeight > 0 && this.keyboardHeight < keyboardHeight) {
                //填充
                rootView.setTranslationY(this.keyboardHeight - keyboardHeight);
            }
        }
    }

    //设置观看人数
    public void setWatchNum(final int nums) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (watchNumView != null) {
                    // Shows one less than the count received, for example 10 displays as the
                    // formatted value of 9.
                    watchNumView.setText(StringUtils2.formatNumber(nums - 1));
                }
            }
        });
    }

    public void deleteChatMessage(LiveChatBean floatMessage) {
        // Unlike addChatMessage, this does not switch to the UI thread and assumes chatAdapter is
        // already set.
        chatAdapter.removeMessage(floatMessage);
    }

    public void setChatMode(int level) {
        if (chatController != null) {
            chatController.showLight(level);
        }
    }

    @Override
    public void onClick(View view) {
        // Showing the panel also resets the description to its collapsed two-line form.
        if (view.getId() == R.id.root) {
            panelVisible = !panelVisible;
            if (panelVisible) {
                anchorInfoLayout.setVisibility(View.VISIBLE);
                timeSpeedLayout.setVisibility(View.VISIBLE);
                describeExpanded = false;
                describeView.setMaxLines(2);
                setClampedText(context, describeView, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, describeExpanded);
            } else {
                anchorInfoLayout.setVisibility(View.GONE);
                timeSpeedLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.tv_anchor_describe) {
            // Expanding keeps the view at two lines and opens the see-more dialog for the full
            // text; a second tap collapses again.
            if (describeExpanded) {
                describeExpanded = false;
                describeView.setMaxLines(2);
            } else {
                describeExpanded = true;
                describeView.setMaxLines(2);
                showSeeMoreDialog();
            }
            // The text is applied on the next layout pass, not right away (see setClampedText).
            setClampedText(context, describeView, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, describeExpanded);
        } else if (view.getId() == R.id.iv_head) {
            openProfile();
        }
    }

    /**
     * Each call creates a new dialog and replaces the stored reference, so refreshSeeMore updates
     * only the latest one.
     */
    private void showSeeMoreDialog() {
        seeMoreDialog = new LiveSeeMoreDialogFragment();
        seeMoreDialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("anchorDescription", anchorDescription);
        bundle.putString("nickName", anchorNickName);
        bundle.putString("image", anchorImage);
        bundle.putString("userId", anchorUserId);
        bundle.putInt("userType", anchorUserType);
        // The dialog always receives studio type 1 here, whatever studioType holds.
        bundle.putInt("live_studio_type", 1);
        // Studio type 1 sends the mapped watch follow code; other types send the moment bean's
        // value, and nothing is added when that bean is null.
        if (studioType == 1) {
            bundle.putInt("live_is_follow", followState(watchUser.getIsFollow()));
        } else if (momentUser != null) {
            bundle.putInt("live_is_follow", momentUser.getFollowingByMe());
        }
        seeMoreDialog.setArguments(bundle);
        seeMoreDialog.setLifecycleListener(new LiveSeeMoreDialogFragment.SeeMoreListener() {
            @Override
            public void onFollowClick(int follow) {
                // A follow value of 1 means currently followed, so the tap unfollows; any other
                // value follows. Studio type 1 sends user type 0 with an empty nickname and image.
                if (studioType == 1) {
                    if (follow == 1) {
                        viewModel.unfollowUser(anchorUserId, 0, studioType);
                    } else {
                        viewModel.followUser(anchorUserId, "", "", 0, studioType);
                    }
                } else {
                    if (follow == 1) {
                        viewModel.unfollowUser(anchorUserId, momentUser.getUserType(), studioType);
                    } else {
                        viewModel.followUser(anchorUserId, anchorNickName, anchorImage, momentUser.getUserType(), studioType);
                    }
                }
            }

            @Override
            public void onHeadClick() {
                openProfile();
            }
        });
        seeMoreDialog.show(((BaseActivity) context).getSupportFragmentManager(), "LiveSeeMoreDialogFragment");
    }

    private void openProfile() {
        // Studio type 1 opens the user home page; other types open the user's moments for the
        // anchor's user type.
        if (studioType == 1) {
            RouteNavigator2.toUserHome(anchorUserId);
        } else {
            MomentNavigator.toUserMomentsByType(anchorUserId, anchorUserType);
        }
    }

    public void showStarReward(LiveSendStarUserBean liveSendStarUserBean) {
        // The amount is cast to int, so values outside the int range wrap. The reward goes out as
        // chat type 9 with the anonymous flag as text.
        long digitalAmount = liveSendStarUserBean.getDigitalAmount();
        LiveChatBean bean = new LiveChatBean();
        bean.setRewardNum((int) digitalAmount);
        bean.setRewardType(liveSendStarUserBean.getAnonymous() + "");
        viewModel.sendChatMessage("", 9, bean);
    }

    /**
     * 轮询-直播状态接口
     */
    public void pollLiveStatus() {
        Log.i("LiveWatch", "liveRoomStatus: 轮询接口");
        viewModel.fetchLiveStatus();
    }

    //接收到打赏动画通知。执行打赏动画
    public void showRewardAnimation(LiveChatBean bean) {
        // Only one banner is shown at a time: message 4 hides it after 4000 ms and starts the next
        // queued reward, so three rewards arriving together appear at 0, 4 and 8 seconds.
        if (!rewardShowing) {
            rewardShowing = true;
            rewardLayout.setVisibility(View.VISIBLE);
            // A reward type of "1" is shown as anonymous, with no sender avatar; any other value
            // shows the sender's avatar and name.
            if (!bean.getRewardType().equals("1")) {
                rewardHead.setAvatar(bean.getFromUserType(), bean.getUserId(), bean.getUserPic(), 0);
                rewardIcon.setBackgroundResource(R.drawable.icon_live_gift_head);
                rewardName.setText(bean.getUserNiceName());
            } else {
                rewardName.setText(StringUtils2.getString(R.string.live_ctrl_anonymous));
                rewardIcon.setBackgroundResource(R.drawable.icon_live_anonymous_tip);
            }
            rewardNumView.setText("Sent stars x" + bean.getRewardNum());
            rewardCountView.setText("X" + bean.getRewardNum());
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = bean;
                message.what = 4;
                handler.sendMessageDelayed(message, 4000);
            }
        } else {
            if (rewardQueue != null) {
                rewardQueue.offer(bean);
            }
        }
    }

    @Override
    public void onCreated(AbsDialogFragment dialog) {
        Log.i("LiveWatch", "onDialogFragmentShow: ");
        // Every dialog that registers is tracked, and its opening switches the description to its
        // full text; the two-line limit still bounds what is visible.
        if (dialogFragments != null && dialog != null) {
            dialogFragments.add(dialog);
            describeExpanded = true;
            describeView.setMaxLines(2);
            setClampedText(context, describeView, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, describeExpanded);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment dialog) {
        Log.i("LiveWatch", "onDialogFragmentHide: ");
        if (dialogFragments != null && dialog != null) {
            dialogFragments.remove(dialog);
        }
        // The description is collapsed again even when the dialog was null or not tracked.
        describeExpanded = false;
        describeView.setMaxLines(2);
        setClampedText(context, describeView, 2, anchorDescription, StringUtils2.getString(R.string.live_root_see_more), R.color.text_color_green_light, describeExpanded);
    }

    public void setClampedText(final Context context, final TextView textView, final int maxLine, final String text, final String suffix, final int colorId, final boolean expanded) {
        // Empty or null text returns early and leaves whatever the view already shows.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The width is only known after layout, so the work runs in a one-shot global layout
        // listener that removes itself after the first call.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (expanded) {
                            textView.setText(text);
                        } else {
                            int pl = textView.getPaddingLeft();
                            int pr = textView.getPaddingRight();
                            TextPaint textPaint = textView.getPaint();
                            float width = textView.getTextSize();
                            int widths = pl + pr;
                            float textWidth = width * (text.length() + suffix.length());


                            // The cut is made against the view's inner width over maxLine, less
                            // the suffix width. Only text that was actually shortened gets the
                            // suffix.
                            float availableWidth = (textView.getWidth() - widths) * maxLine - textPaint.measureText(suffix);
                            CharSequence ellipsized = TextUtils.ellipsize(text, textPaint, availableWidth, TextUtils.TruncateAt.END);
                            if (ellipsized.length() < text.length()) {
                                CharSequence displayText = ellipsized + suffix;
                                SpannableStringBuilder spannable = new SpannableStringBuilder(displayText);
                                // The colour span covers exactly the appended suffix, from the end
                                // of the ellipsized text to the end.
                                int start = displayText.length() - suffix.length();
                                spannable.setSpan(
                                        new ForegroundColorSpan(context.getResources().getColor(colorId)),
                                        start, displayText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                textView.setText(spannable);
                            } else {
                                textView.setText(text);
                            }
                        }
                        // 移除，避免重复调用
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    private static long elapsedSince(long startTime) {
        // Wall-clock based, so a start time in the future gives a negative result.
        return (System.currentTimeMillis() - startTime);
    }

    private long nextTickTime(int delayMillis) {
        // Example: uptime 12345 with delay 1000 gives leftMillis 345 and returns 13000, the next
        // whole second. A delay under 1000 is added without alignment.
        long uptime = SystemClock.uptimeMillis();
        long leftMillis = uptime % 1000;
        if (delayMillis < 1000) {
            return uptime + delayMillis;
        }

        return uptime + delayMillis - leftMillis;
    }

    public void release() {
        // Releasing the handler drops all pending timer, countdown and banner messages, which ends
        // both tick chains. rewardShowing is reset so a later reward shows at once.
        super.release();
        if (handler != null) {
            handler.release();
        }
        if (chatController != null) {
            chatController.release();
        }
        if (chatAdapter != null) {
            chatAdapter.clearMessages();
        }
        rewardShowing = false;
    }

    /**
     * Message codes: 2 is the one-second live timer tick, 3 is the one-second tick of the score
     * dialog countdown, and 4 ends the reward banner. The no-argument Handler constructor binds to
     * the looper of the thread that calls initViews().
     */
    private static class WatchHandler extends Handler {

        /**
         * Held weakly, so pending ticks do not keep the holder alive. release() sets it to null,
         * and handleMessage then does nothing.
         */
        private WeakReference<LiveAudienceWatchHolder> owner;

        /**
         * Only a weak reference is stored here.
         */
        public WatchHandler(LiveAudienceWatchHolder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            WeakReference<LiveAudienceWatchHolder> ownerRef = this.owner;
            LiveAudienceWatchHolder owner = ownerRef == null ? null : ownerRef.get();
            // Also covers the holder having been garbage-collected.
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                // 计时器下一次tick
                case 2:
                    //轮询
                    owner.pollLiveStatus();
                    //累加
                    owner.tickLiveTime();
                    break;
                case 3:
                    owner.tickDialogTime();
                    break;
                case 4://礼物动画
                    // The flag is cleared before the next queued reward is shown, otherwise
                    // showRewardAnimation would queue it again.
                    owner.rewardShowing = false;
                    owner.rewardLayout.setVisibility(View.GONE);
                    LiveChatBean message = owner.rewardQueue.poll();
                    if (message != null) {
                        owner.showRewardAnimation(message);
                    }
                    break;
            }
        }

        public void release() {
            // A null token removes every pending message and callback of this handler.
            this.removeCallbacksAndMessages(null);
            owner = null;
        }
    }


    /**
     * Codes 0 and 3 map to 0 (not following); every other code, for example 2, maps to 1.
     */
    public int followState(int state) {
        if (state == 0 || state == 3) {
            return 0;
        }
        return 1;
    }
}
