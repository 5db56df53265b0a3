/*
 * Runs the viewer side of a live broadcast. onCreate reads the launch extras, sets a role-two live
 * config on the view model and asks it to enter the live by id; observeViewModel then reacts to
 * LiveData from the view model, the engine manager and the event bus. A begin result stores the
 * tokens and rebuilds the watch holder and chat panel. Chat, reward, star-purchase and rating
 * flows open dialog fragments whose callbacks call back into the view model. liveType is shared by
 * most paths: 0 from an article, 1 from a video. It picks share targets and exit texts, and
 * whether finish also leaves the RTC channel before the RTM channel and views are released.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.IMomentShareService;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveRoomActivity;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.bean.LiveGetStarReq;
import com.belvelio.sasa.live.bean.LiveQuestionDefaultBean;
import com.belvelio.sasa.live.bean.LiveSendStarReq;
import com.belvelio.sasa.live.bean.LiveSendStarUserBean;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderDetailReq;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderReq;
import com.belvelio.sasa.live.bean.SendMessageWithStatus;
import com.belvelio.sasa.live.dialog.LiveInputDialogFragment;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogCenteredFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarGetDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarGetOrderDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarPayDoneDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarSendDialogFragment;
import com.belvelio.sasa.live.interfaces.OnLiveActionListener;
import com.belvelio.sasa.live.interfaces.OnPositionChangeListener;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.live.util.CommentPanel;
import com.belvelio.sasa.live.util.WalletDialogs;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.AudienceView;
import com.belvelio.sasa.live.views.LiveAudienceWatchHolder;
import com.belvelio.sasa.live.views.LiveConfig;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 观众端
 */
public class LiveAudienceActivity extends BaseLiveRoomActivity<LiveAnchorViewModel> implements OnPositionChangeListener, AbsDialogFragment.LifecycleListener {
    private FrameLayout rootLayout;
    private FrameLayout audienceLayout;
    private LiveAudienceWatchHolder liveView;
    private AudienceView chatPanel;
    /**
     * Holds the dialog fragments reported through onCreated and onDestroyed; being a set, a
     * fragment reported twice is stored once.
     */
    private HashSet<DialogFragment> dialogFragments;
    private String headImage;
    private String nickName;
    private String content;
    private String userId;
    private String liveId;
    private String videoId;
    private String articleId;
    /**
     * Position i maps to expression index i + 1: onIndexAction reads pIndex - 1, and
     * showChatMessage maps a received name back to i + 1.
     */
    private String[] expressionNames = {"LivePraise", "LiveLike", "LiveLove", "LiveLaugh", "LiveSurprised", "LiveSad", "LiveSnger"};
    /**
     * 0 when started from an article, 1 from a video; it chooses the beauty flag, the share path,
     * the exit dialog text and whether finish leaves the RTC channel.
     */
    private int liveType;
    private int userType;
    /**
     * Comes from the launch intent for video starts, then is replaced by every begin result the
     * view model delivers.
     */
    private LiveAnchorBeginBean anchorBeginBean;
    private boolean expressionUsed;
    /**
     * Flipped on each tap of the live time view and passed to the holder to show or hide the
     * elapsed timer.
     */
    private boolean timerShown;
    /**
     * When true, the join notice is only shown locally in onJoinState and is not sent to the
     * channel again.
     */
    private boolean joinSuccess;
    private int liveCount;
    protected CommentPanel commentPanel;
    private LiveQuestionDefaultBean questionDefault;
    /**
     * Static, so it is shared by every instance; set from the begin result's allowSpeak and by
     * incoming messages of type 7 (off) and 8 (on), and it gates the comment input.
     */
    public static boolean canSpeak = true;
    /**
     * Lets only the first "watch_live_end" event start the rating flow; later events are ignored.
     */
    private boolean isFirstEnd = true;
    /**
     * Stays false until a begin result arrives; until then confirmExit finishes at once without
     * asking.
     */
    private boolean beginReceived = false;

    /**
     * Article start: type 0, the caller's userType, and no begin bean or chatJoinSuccess, so
     * onCreate reads null and false for those.
     */
    public static void startFromArticle(Context pActivity, String Articleid, String liveId, String headImage, String nickName, String content, String userId, int userType) {
        Intent intent = new Intent(pActivity, LiveAudienceActivity.class);
        intent.putExtra("articleId", Articleid);
        intent.putExtra("liveId", liveId);
        intent.putExtra("type", 0);
        intent.putExtra("image", headImage);
        intent.putExtra("nickName", nickName);
        intent.putExtra("content", content);
        intent.putExtra("userId", userId);
        intent.putExtra("userType", userType);
        pActivity.startActivity(intent);
    }


    /**
     * Video start: type 1 and userType fixed at 0; it passes the begin bean, read back with
     * getSerializableExtra, plus the chat join flag and an initial viewer count.
     */
    public static void startFromVideo(Context pActivity, String videoId, String liveId, String headImage, String nickName, String content, String userId, boolean chatJoinSuccess, LiveAnchorBeginBean bean,int liveCount) {
        Intent intent = new Intent(pActivity, LiveAudienceActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("liveId", liveId);
        intent.putExtra("type", 1);
        intent.putExtra("image", headImage);
        intent.putExtra("nickName", nickName);
        intent.putExtra("content", content);
        intent.putExtra("userId", userId);
        intent.putExtra("chatJoinSuccess", chatJoinSuccess);
        intent.putExtra("userType", 0);
        intent.putExtra("bean", bean);
        intent.putExtra("liveCount",liveCount);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_audience);
        setTransparentStatusBar();
        ActivityRegistry.registerActivity(this, "LiveAudienceActivity");
        Intent intent = getIntent();
        if (intent != null) {
            videoId = intent.getStringExtra("videoId");
            articleId = intent.getStringExtra("articleId");
            liveId = intent.getStringExtra("liveId");
            liveType = intent.getIntExtra("type", 0);
            headImage = intent.getStringExtra("image");
            nickName = intent.getStringExtra("nickName");
            content = intent.getStringExtra("content");
            userId = intent.getStringExtra("userId");
            userType = intent.getIntExtra("userType", 0);
            anchorBeginBean = (LiveAnchorBeginBean) intent.getSerializableExtra("bean");
            joinSuccess = intent.getBooleanExtra("chatJoinSuccess", false);
            // The extra userId is written to the shared store before any view model call runs.
            PrefsStore.getInstance().putString("userId", userId);
            liveCount = intent.getIntExtra("liveCount",0);
        }

        Log.i("ldw", "onCreate: liveIds:" + liveId + "type :" + liveType);
        rootLayout = findViewById(R.id.frameLayout);
        audienceLayout = findViewById(R.id.audienceFrameLayout);
        //清空fragments
        dialogFragments = new HashSet<>();
        // For a video start where the engine manager already has a local view, the views are built
        // now using the engine manager's anchor bean; otherwise they wait for the begin result.
        // Both branches set the same config and enter the live the same way.
        if (liveType == 1 &&
                LiveEngineManager.getInstance().detachLocalView() != null) {
            viewModel.setLiveConfig(new BelvelioLiveConfig.RoleTwoBuilder()
                    .type(liveType)
                    .build());
            //加入RTM频道
            viewModel.enterLiveById(liveType, liveId);
            initViews();
        } else {
            //加入RTM频道
            viewModel.setLiveConfig(new BelvelioLiveConfig.RoleTwoBuilder()
                    .type(liveType)
                    .build());
            viewModel.enterLiveById(liveType, liveId);
        }


        // Beauty is enabled only for article-started lives (type 0).
        if (liveType == 0) {
            LiveConfig.enableBeauty = true;
        } else {
            LiveConfig.enableBeauty = false;
        }
        // liveView is non-null here only if the video branch above ran initViews; a count of 0,
        // the extra's default, leaves the holder's count untouched.
        if (liveView != null) {
            if (liveCount>0){
                liveView.setWatchNum(liveCount);
            }
        }

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Begin result: a null bean or allowWatch "0" closes the screen. allowSpeak "1" enables
        // speaking. streamType 1 turns on debugMode, which later makes the first remote frame mark
        // the holder as active. The ids and tokens are then saved to the shared store before the
        // views are rebuilt.
        viewModel.getBeginBean().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onBeginBean((LiveAnchorBeginBean) o);
            }

            public void onBeginBean(LiveAnchorBeginBean bean) {
                if (bean == null) {
                    Log.i("ldw", "onChanged: beginBean" + bean);
                    finish();
                    return;
                }
                if ("0".equals(bean.getAllowWatch())) {
                    finish();
                    return;
                }
                if (bean.getAllowSpeak().equals("1")) {
                    canSpeak = true;
                } else {
                    canSpeak = false;
                }
                if (bean.getStreamType() == 1) {
                    LiveConfig.debugMode = true;
                } else {
                    LiveConfig.debugMode = false;
                }
                anchorBeginBean = bean;
                PrefsStore.getInstance().putString("liveId", bean.getLiveId());
                PrefsStore.getInstance().putString("rtcToken", bean.getRtcToken());
                PrefsStore.getInstance().putString("rtmToken", bean.getRtmToken());
                PrefsStore.getInstance().putString("isAdmin", bean.getIsAdmin());
                Log.i("ldw", "onChanged: LIVE_ID:" + bean.getLiveId() + "RTC_TOKEN" + bean.getRtcToken() + "RTM_TOKEN" + bean.getRtmToken());

                // refreshLive runs before beginReceived is set, so the exit dialog is only offered
                // once the views exist.
                refreshLive();
                beginReceived = true;
            }
        });

        // The screen closes on any quit result; a null result is only logged as a failed quit
        // call.
        viewModel.getQuitResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onQuitResult((Integer) o);
            }

            public void onQuitResult(Integer integer) {
                Log.i("ldw", "观众端退出  onChanged: live/quit " + integer);
                if (integer == null) {
                    LogUtils.logMessage("退出直播接口失败");
                }
                finish();
            }
        });

        // First step of the rating chain: without a question id the screen closes; otherwise the
        // view model checks whether this viewer has already rated that question, with category 2.
        viewModel.getQuestionDefaultSecond().observe(hostActivity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onQuestionDefault((LiveQuestionDefaultBean) o);
            }

            public void onQuestionDefault(LiveQuestionDefaultBean bean) {
                if (bean == null || bean.getId() == null) {
                    finish();
                    return;
                }
                questionDefault = bean;
                //检查是否是评论过
                viewModel.checkRated(liveType, questionDefault.getId().longValue(), 2);
            }
        });
        // 0 means not rated yet, so the score dialog opens; any other value shows the live-ended
        // toast and closes.
        viewModel.getRateResultSecond().observe(hostActivity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onRateSecond((Integer) o);
            }

            public void onRateSecond(Integer integer) {
                Log.i("ldw", "onChanged: 是否评论过"+integer);
                if (integer == 0) {
                    //显示评分框
                    showScoreDialog();
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_live_has_ended));
                    finish();
                }
            }
        });
        // The success toast shows only for a non-empty result, but the screen closes either way.
        viewModel.getRateSuccess().observe(hostActivity, new Observer() {
            @Override
            public void onChanged(Object o) {
                onRateSuccess((String) o);
            }

            public void onRateSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_msg_rating_success));
                }
                finish();
            }
        });
        //评论状态
        viewModel.getRateState().observe(hostActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onRateState(integer);
            }

            private void onRateState(Integer integer) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_live_has_ended));
                finish();
            }
        });
        // The engine manager reports the uid of the first decoded remote video, which is then
        // bound to a render view.
        LiveEngineManager.getInstance()
                .getFirstFrameLiveData()
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        onFirstRemoteVideo(integer);
                    }
                });
        // End of the broadcast: fetching the default question starts the chain of question, rated
        // check, then score dialog or close; markCommented updates the holder.
        LiveBus.getInstance().with("watch_live_end", Integer.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        onWatchLiveEnd((Integer) o);
                    }

                    public void onWatchLiveEnd(Integer integer) {

                        if (isFirstEnd) {
                            isFirstEnd = false;
                            viewModel.refreshQuestionDefault();
                            if (liveView != null) liveView.markCommented();

                        }
                    }
                });
        //加入频道状态
        viewModel.getJoinState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                onJoinState(b);
            }
        });
        // After a successful send, the message is saved with a type that depends on its own. Type
        // 1 keeps its own type plus reply target, id and msgId. Type 9 (reward) plays the reward
        // animation, is saved as "11" and is not added to the chat list. Type 3 (join notice) is
        // shown but not saved. Any other type, such as 2 for an expression, is saved as "0" with
        // its at-mentions.
        viewModel.getSendMessage().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSendMessageStatus((SendMessageWithStatus) o);
            }

            public void onSendMessageStatus(SendMessageWithStatus status) {
                if (status != null) {
                    if (status.isSendSuccess()) {
                        LiveChatBean liveChatBean = status.getLiveChatBean();
                        if (liveChatBean.messageType == 1) {
                            LiveCommentSaveBean bean = viewModel.buildCommentBean(liveChatBean, "" +
                                            liveChatBean.messageType,
                                    "" + liveType, new ArrayList<>());
                            bean.setToUserType("" + liveChatBean.getToFromUserType());
                            bean.setToUserId(liveChatBean.getToFromUserId());
                            bean.setId(liveChatBean.getId());
                            bean.setMsgId(liveChatBean.getMsgId());
                            viewModel.saveComment(bean);
                        } else if (liveChatBean.messageType == 9) {
                            liveView.showRewardAnimation(liveChatBean);
                            LiveCommentSaveBean bean = viewModel.buildCommentBean(liveChatBean, "" + 11,
                                    "" + liveType, new ArrayList<>());
                            viewModel.saveComment(bean);
                            return;
                        } else if (liveChatBean.messageType != 3) {
                            LiveCommentSaveBean bean = viewModel.buildCommentBean(liveChatBean, "" + 0,
                                    "" + liveType, new ArrayList<>());
                            bean.setHintList(liveChatBean.getAtPartList());
                            viewModel.saveComment(bean);
                        }
                        //插入消息
                        if (liveView != null) {
                            liveView.addChatMessage(liveChatBean);
                        }
                    } else {
                        //UI 提示信息发送失败
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_please_try_again));
                    }
                }
            }
        });
        // Raw RTM text goes to showChatMessage with info type 100.
        viewModel.getMessage().observe(this, message -> onRtmMessage(message));
        viewModel.getMemberCount().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onMemberCount((Integer) o);
            }

            public void onMemberCount(Integer integer) {
                if (liveView != null) liveView.setWatchNum(integer);
            }
        });
        viewModel.getStar().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onGetStar((LiveGetStarReq) o);
            }

            public void onGetStar(LiveGetStarReq req) {
                if (req != null) {
                    showGetStarDialog(req);
                }
            }
        });
        // The order result decides the next step: success opens payment pre-verification with the
        // pre-pay number, code 504 asks to activate the wallet, and anything else shows the server
        // message.
        viewModel.getPlaceOrder().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPlaceOrder((LiveStarPlaceOrderReq) o);
            }

            public void onPlaceOrder(LiveStarPlaceOrderReq req) {
                if (req.getBaseResp().isOk()) {
                    PaymentNavigator.toPreVerify((Context) hostActivity, req.getPreNo());
                } else if (req.getBaseResp().getCode() == 504) {
                    WalletDialogs.showWalletActivateDialog(hostActivity);
                } else {
                    ToastUtil.showCustomToastText(req.getBaseResp().getMsg());
                }
            }
        });
        // Same handling as the order result: success opens the order detail dialog, 504 asks for
        // wallet activation, and other codes show the message.
        viewModel.getPlaceOrderDetail().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onPlaceOrderDetail((LiveStarPlaceOrderDetailReq) o);
            }

            public void onPlaceOrderDetail(LiveStarPlaceOrderDetailReq req) {
                if (req.getBaseResp().isOk()) {
                    showOrderDetailDialog(req);
                } else if (req.getBaseResp().getCode() == 504) {
                    WalletDialogs.showWalletActivateDialog(hostActivity);
                } else {
                    ToastUtil.showCustomToastText(req.getBaseResp().getMsg());
                }
            }
        });

        // A submitted payment from the payment module, delivered over the event bus, opens the
        // pay-done dialog.
        LiveBus.getInstance().with(PayEvents.paySubmitOrder, PrePayStateReq.class).observe(this, req -> onPayState(req));
        viewModel.getSendStar().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSendStar((LiveSendStarReq) o);
            }

            public void onSendStar(LiveSendStarReq req) {
                // Code 200 opens the send-star dialog; any other code is treated as an inactive
                // wallet, and confirming goes to wallet activation and closes this screen.
                if (req.getCode() == 200) {
                    showSendStarDialog(req);
                } else {
                    DialogHelper.showDialog(hostActivity, 0, StringUtils2.getString(R.string.live_title_wallet_is_not_activated), StringUtils2.getString(R.string.live_txt_wallet_or_donation), StringUtils2.getString(R.string.live_ctrl_wallet_activate_now), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            RouteNavigator.toMainWalletActivated();
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        viewModel.getSendStarUser().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSendStarUser((LiveSendStarUserBean) o);
            }

            public void onSendStarUser(LiveSendStarUserBean bean) {
                //发送收到打赏的消息
                liveView.showStarReward(bean);
            }
        });

        // The share text returned for a video goes to the system share chooser.
        viewModel.getShareUrl().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onShareUrl((String) o);
            }

            public void onShareUrl(String s) {
                shareText(s);
            }
        });

    }

    /**
     * Joined: the join notice (type 3) is either sent through the view model, which adds it to the
     * chat once sent, or, when the launcher already joined chat, only added locally. Not joined:
     * the failure toast shows only if watching is allowed, meaning allowWatch is non-null and not
     * "0". The screen closes in every failed case.
     */
    private void onJoinState(Boolean b) {
        if (b) {
            //UI提示本人进入房间
            if (!joinSuccess) {
                viewModel.sendChatMessage(StringUtils2.getString(R.string.live_root_chat_into), 3, null);
            } else {
                LiveChatBean bean = new LiveChatBean(StringUtils2.getString(R.string.live_root_chat_into), 3);
                liveView.addChatMessage(bean);
            }
        } else {
            if (anchorBeginBean != null) {
                if (!(anchorBeginBean.getAllowWatch() == null || anchorBeginBean.getAllowWatch().equals("0"))) {
                    //UI提示加入频道失败 需要退出
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_join_failed));
                }
            }
            finish();
        }
    }

    /**
     * Reuses the render view held by the engine manager when there is one, otherwise creates one
     * and stores it there, so a later video-type start can find it. The view is added to the
     * audience layout and bound to the remote uid with render mode 2.
     */
    private void onFirstRemoteVideo(Integer uid) {
        if (audienceLayout != null) {
            if (LiveConfig.debugMode) {
                if (liveView != null) liveView.liveActive = true;
            }
            Log.i("ldw", "BelvelioLiveEngineManager.getInstance().getFirstRemoteVideoDecoded()....");
            SurfaceView surfaceView;
            if (LiveEngineManager.getInstance().detachLocalView() == null) {
                surfaceView = RtcEngine.CreateRendererView(hostActivity.getApplicationContext());
                LiveEngineManager.getInstance().setLocalView(surfaceView);
            } else {
                surfaceView = LiveEngineManager.getInstance().detachLocalView();
            }
            audienceLayout.addView(surfaceView);
            LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 2, uid.intValue()));
        }

    }

    private void onRtmMessage(RtmMessage message) {
        showChatMessage(message.getText(), 100);
    }

    private void onPayState(PrePayStateReq req) {
        showPayDoneDialog(req);
        req.isOk();
    }

    /**
     * Releases the old holder first so a repeated begin result replaces the watch view rather than
     * stacking a second one.
     */
    private void refreshLive() {
        if (liveView != null) liveView.release();
        initViews();
    }

    /**
     * Type 1 with an existing engine view takes the start time from the engine manager's anchor
     * bean; otherwise from anchorBeginBean.
     */
    private void initViews() {
        if (liveType == 1 &&
                LiveEngineManager.getInstance().detachLocalView() != null) {
            liveView = new LiveAudienceWatchHolder(hostActivity, rootLayout, headImage, nickName, content, userId, LiveEngineManager.getInstance().getAnchorBean().getCreateTime(), userType, liveType);
        } else {
            liveView = new LiveAudienceWatchHolder(hostActivity, rootLayout, headImage, nickName, content, userId, anchorBeginBean.getCreateTime(), userType, liveType);
        }
        // streamType 1 starts in waiting status, and liveActive is set later by the first remote
        // frame through debugMode; streamType 0 is active at once.
        if (anchorBeginBean != null && anchorBeginBean.getStreamType() == 1) {
            liveView.setWaitingStatus(anchorBeginBean.getStreamType());
        }
        if (anchorBeginBean != null && anchorBeginBean.getStreamType() == 0) {
            liveView.liveActive = true;
        }
        liveView.init();
        liveView.attach();
        if (liveView != null) liveView.startTimer();
        //聊天面板
        if (chatPanel == null) {
            chatPanel = new AudienceView(hostActivity, rootLayout, anchorBeginBean);
            chatPanel.init();
            chatPanel.attach();
        }
        //监听聊天面板
        chatPanel.setExpressionListener(new OnLiveActionListener() {
            @Override
            public void onIndexAction(int pIndex) {
                showExpression(pIndex);
                Log.i("ldw", "onExpressionClick: 表情");
                // pIndex is 1-based: pIndex 1 plays the first expression locally and sends
                // "LivePraise" as message type 2.
                viewModel.sendChatMessage(expressionNames[pIndex - 1], 2, null);
            }

            @Override
            public void onPrimaryAction() {
                if (canSpeak) {
                    showInputDialog();
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_dialog_fragment_audience_turned_off_comments));
                }
            }

            // Requests the star settings list; the getStar observer opens the get-star dialog with
            // it.
            @Override
            public void onSecondaryAction() {
                viewModel.fetchStarSettingList();
            }

            // Article lives share through the routed moment share service with articleId; video
            // lives ask the view model for a share URL, which arrives at the getShareUrl observer.
            @Override
            public void onDismissAction() {
                if (liveType == 0) {
                    IMomentShareService service = (IMomentShareService) RouteNavigator.getRouter().build("/post/moments/share")
                            .navigation();
                    service.shareMoment(articleId, hostActivity);
                } else {
                    viewModel.shareVideo(videoId);
                }
            }
        });
    }

    /**
     * An empty chooser title still makes the system show the app picker each time instead of
     * reusing a default.
     */
    public void shareText(String shareText) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(intent, ""));
    }


    /**
     * 点击表情
     */
    public void showExpression(int pIndex) {
        // Only sets the flag and switches the holder into the chosen expression mode.
        if (!expressionUsed) expressionUsed = true;
        if (liveView != null) liveView.setChatMode(pIndex);
    }


    @Override
    public void finish() {
        super.finish();
        //释放资源
        if (liveType != 1) {
            Log.i("ldw", "finish: 观众端释放资源");
            liveRelease();
        }
        releaseChannels();
        if (commentPanel != null) {
            commentPanel.detach();
        }
        if (liveView != null) liveView.release();
    }

    /**
     * Leaving the chat channel is asynchronous and its callbacks only log; the client release is
     * called right after the leave request, without waiting for its result.
     */
    private void releaseChannels() {
        if (LiveMessageClientManager.getInstance().getClient() != null && viewModel.getRtmChannel() != null) {
            //退出聊天channel
            viewModel.getRtmChannel().leave(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    onLeaveSuccess((Void) o);
                }

                public void onLeaveSuccess(Void arg0) {
                    Log.i("ldw", "onSuccess: 离开成功");

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.i("ldw", "onFailure: 离开失败");

                }
            });
        }
        if (LiveMessageClientManager.getInstance().getClient() != null){
            //退出信令 channel
            LiveMessageClientManager.getInstance().getClient().release();
        }

    }


    /**
     * 显示评论输入切换框
     */
    public void showInputDialog() {
        //监听输入状态
        if (commentPanel == null) {
            // The comment panel is created once on the content root, with this activity as its
            // position listener, which feeds onPositionChanged.
            commentPanel = new CommentPanel(hostActivity, super.findViewById(android.R.id.content), this);
            commentPanel.attach();
        }
        //清除弹窗
        if (liveView != null) liveView.clearChat();
        LiveInputDialogFragment liveInputDialogFragment = new LiveInputDialogFragment();
        liveInputDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("hintContent", StringUtils2.getString(R.string.post_tip_live_write_comment));
        bundle.putString("moduleType", liveType + "");
        liveInputDialogFragment.setArguments(bundle);
        liveInputDialogFragment.show(getSupportFragmentManager(), "LiveInputDialogFragment");
    }

    /**
     * Parses a received text into a chat bean and branches on its type. 4 deletes a message. 5
     * aimed at the current user toasts, saves a type "6" record and closes both the video detail
     * screen and this one. 7 and 8 turn speaking off and on. 9 only plays the reward animation.
     */
    public void showChatMessage(String pMessage, int pInfoType) {
        LiveChatBean bean = new LiveChatBean(pMessage, pInfoType);
        if (bean.messageType == 4) {
            liveView.deleteChatMessage(bean);
            return;
        } else {
            //展示非评论信息
            if (bean.messageType == 5 && bean.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_dialog_fragment_blocked_video));
                viewModel.saveComment(viewModel.buildCommentBean(bean, "6", "" + pInfoType, new ArrayList<>()));
                ActivityRegistry.finishActivities("VideoDetailActivity");
                finish();
            } else if (bean.messageType == 7) {
                canSpeak = false;
                return;
            } else if (bean.messageType == 8) {
                canSpeak = true;
                return;
            } else if (bean.messageType == 9) {
                //展示打赏
                liveView.showRewardAnimation(bean);
                return;
            }
        }

        // Expressions are matched by name and played by 1-based index: "LiveLike" sits at position
        // 1, so showExpression(2) is called. Every other type is added to the chat list.
        if (bean.messageType == 2) {
            //表情
            int temp = 0;
            for (int i = 0; i < expressionNames.length; i++) {
                if (expressionNames[i].equals(bean.message)) {
                    temp = i;
                    showExpression(temp + 1);
                }
            }
            if (temp == 0) {
                //不存在的表情
                Log.i("ldw", "showMessage: 定义的表情不存在");
            }

        } else {
            liveView.addChatMessage(bean);
        }
    }

    private void leaveRtcChannel() {
        if (LiveEngineManager.getInstance().getEngine() != null) {
            LiveEngineManager.getInstance().getEngine().leaveChannel();
        }
    }


    /**
     * On Lollipop and later, content is laid out behind a transparent status bar that keeps
     * light-bar icons.
     */
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Click handler shared by views of this screen: the finish button asks to exit, and the live
     * time view toggles the timer display.
     */
    public void onClickedAudience(View view) {
        if (view.getId() == R.id.lly_finish) {
            confirmExit();
        } else if (view.getId() == R.id.live_time) {
            if (liveView != null) {
                timerShown = !timerShown;
                liveView.setLiveStarted(timerShown);
            }
        }

    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Before any begin result there is nothing to confirm, so the screen simply closes. Afterwards
     * a confirm dialog opens. On OK, video lives (type 1) only finish, which keeps the RTC
     * channel. Article lives call quitLive with reason 3, and the quit observer then closes the
     * screen.
     */
    private void confirmExit() {
        if (!beginReceived){
            finish();
            return;
        }
        LivePublicDialogFragment liveExitDialogFragment = new LivePublicDialogFragment();

        liveExitDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        if (liveType == 1) {
            bundle.putString("mTitle", StringUtils2.getString(R.string.live_tips_minimize_live));
            bundle.putString("mContent", StringUtils2.getString(R.string.live_tips_sure_you));
        } else {
            bundle.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_exit_live));
            bundle.putString("mContent", StringUtils2.getString(R.string.post_tips_live_want_to_exit));
        }
        bundle.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
        bundle.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        liveExitDialogFragment.setArguments(bundle);
        liveExitDialogFragment.show(getSupportFragmentManager(), "LivePublicDialogFragment");
        // The first setLifecycleListener call registers this activity for dialog tracking; this
        // second call passes the OK/cancel callback.
        liveExitDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                if (liveType == 1) {
                    finish();
                } else {
                    viewModel.quitLive(liveType, 3);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * A new message gets a fresh bean carrying the at-mentions; a reply stores the mentions on the
     * parent bean itself before sending.
     */
    public void sendChatMessage(String pMessage, int pMessageType, LiveChatBean pParentBean, List<LiveCommentSaveBean.HintListDTO> hintList) {
        Log.i("ldw", "sendChatMessage: " + pMessage);
        if (pParentBean == null) {
            LiveChatBean chatBean = new LiveChatBean();
            chatBean.setAtPartList(hintList);
            viewModel.sendChatMessage(pMessage, pMessageType, chatBean);
        } else {
            pParentBean.setAtPartList(hintList);
            viewModel.sendChatMessage(pMessage, pMessageType, pParentBean);
        }
    }

    @Override
    public void onPositionChanged(int height, int position) {
        if (liveView != null) liveView.setPanelOffset(height, position);
    }

    @Override
    public void onCreated(AbsDialogFragment dialogFragment) {
        if (dialogFragments != null && dialogFragment != null) {
            dialogFragments.add(dialogFragment);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment dialogFragment) {
        if (dialogFragments != null && dialogFragment != null) {
            dialogFragments.remove(dialogFragment);
        }
    }


    /**
     * Leaving the RTC channel is the only release step done here, and finish calls it only for
     * type 0.
     */
    protected void liveRelease() {
        leaveRtcChannel();
    }

    /**
     * Uses the default question's content as the prompt. A chosen score is saved for the question
     * with category 2, and any dismissal closes the screen, so closing without a score also ends
     * it.
     */
    private void showScoreDialog() {
        LiveScoreDialogCenteredFragment liveScoreDialogFragment = new LiveScoreDialogCenteredFragment();

        liveScoreDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("content", questionDefault.getContent());
        liveScoreDialogFragment.setArguments(bundle);
        liveScoreDialogFragment.show(hostActivity.getSupportFragmentManager(), "LiveScoreDialogFragment");
        liveScoreDialogFragment.setLifecycleListener((LiveScoreDialogFragment.StarReviewsListener) i -> onScoreSelected(i));
        liveScoreDialogFragment.setOnDismissListener((DialogInterface.OnDismissListener) di -> onScoreDismissed(di));
    }

    private void onScoreSelected(int score) {
        viewModel.saveRate(liveType, questionDefault.getId().longValue(), score, 2);
    }

    private void onScoreDismissed(DialogInterface di) {
        finish();
    }

    /**
     * Passes the anchor's name, type, id and head image for display. Sending stars targets userId
     * with the chosen star id and count, and "get stars" asks for the purchase list.
     */
    private void showSendStarDialog(LiveSendStarReq list) {
        if (list == null) {
            return;
        }
        LiveStarSendDialogFragment liveStarDialogFragment = new LiveStarSendDialogFragment();

        liveStarDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_send_star_list", list);
        bundle.putString("userName", nickName);
        bundle.putInt("userType", userType);
        bundle.putString("userId", userId);
        bundle.putString("head", headImage);
        liveStarDialogFragment.setArguments(bundle);
        liveStarDialogFragment.show(hostActivity.getSupportFragmentManager(), "LiveStarSendDialogFragment");
        liveStarDialogFragment.setLifecycleListener(new LiveStarSendDialogFragment.SendListener() {
            @Override
            public void onSendStars(long id, int num) {
                viewModel.sendStar(userId, userType, id, liveType, num);
            }

            @Override
            public void onGetStars() {
                viewModel.fetchPurchaseList();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Confirming a package asks the view model for its detail with liveType; the order detail
     * observer then handles the response.
     */
    private void showGetStarDialog(LiveGetStarReq list) {
        if (list == null) {
            return;
        }
        LiveStarGetDialogFragment liveStarGetDialogFragment = new LiveStarGetDialogFragment();
        liveStarGetDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_get_star_list", list);
        liveStarGetDialogFragment.setArguments(bundle);
        liveStarGetDialogFragment.show(hostActivity.getSupportFragmentManager(), "LiveStarGetDialogFragment");
        liveStarGetDialogFragment.setLifecycleListener(new LiveStarGetDialogFragment.StarGetListener() {
            @Override
            public void onConfirm(String selectedId) {
                viewModel.fetchPackageDetail(liveType, selectedId);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the payment result carried by the event; a null event shows nothing.
     */
    private void showPayDoneDialog(PrePayStateReq req) {
        if (req == null) {
            return;
        }
        LiveStarPayDoneDialogFragment payDoneDialogFragment = new LiveStarPayDoneDialogFragment();
        payDoneDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_get_star_pay_done", req);
        payDoneDialogFragment.setArguments(bundle);
        payDoneDialogFragment.show(hostActivity.getSupportFragmentManager(), "LiveStarPayDoneDialogFragment");
    }

    /**
     * Confirming places the order for the package in this detail with the chosen price and card
     * ids; the place-order observer then routes to payment, wallet activation or a message.
     */
    private void showOrderDetailDialog(LiveStarPlaceOrderDetailReq req) {
        if (req == null) {
            return;
        }
        LiveStarGetOrderDialogFragment liveStarDialogFragment = new LiveStarGetOrderDialogFragment();
        liveStarDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveStarPlaceOrderDetailReq", req);
        liveStarDialogFragment.setArguments(bundle);
        liveStarDialogFragment.show(hostActivity.getSupportFragmentManager(), "LiveStarGetDialogFragment");
        liveStarDialogFragment.setLifecycleListener(new LiveStarGetOrderDialogFragment.OrderListener() {
            @Override
            public void onConfirm(String priceStarId, String cardId) {
                viewModel.placeOrder(liveType, req.getPackageId(), priceStarId, cardId);
            }

            @Override
            public void onClose() {

            }
        });
    }
}
