/*
 * Runs the host side of a live broadcast. onCreate reads the launch extras and sets the shared
 * LiveConfig flags. initLiveRoom then either enters the room at once behind a stream settings
 * panel (alt layout) or waits for a start countdown. observeViewModel reacts to view-model and
 * LiveBus events: the begin bean stores tokens, builds the chat panels and publishes a moment or a
 * watch upload; sent and received messages are saved and shown by type. User taps toggle comments,
 * flash and camera, open tag dialogs or ask to exit. finish either releases the RTC/RTM resources
 * or only mutes audio and detaches the panels.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.filehttp.watch.WatchUploadJob;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.common.util.ImageUtils;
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
import com.belvelio.sasa.live.bean.LiveTagListBean;
import com.belvelio.sasa.live.bean.SendMessageWithStatus;
import com.belvelio.sasa.live.dialog.LiveInputDialogFragment;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.dialog.LiveTagFriendsDialogFragment;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.interfaces.OnPositionChangeListener;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.live.util.CommentPanel;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.AnchorView;
import com.belvelio.sasa.live.views.EndLiveView;
import com.belvelio.sasa.live.views.LiveAnchorWatchHolder;
import com.belvelio.sasa.live.views.LiveConfig;
import com.belvelio.sasa.live.views.LiveStreamView;
import com.belvelio.sasa.live.views.StartCountDownView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnPositionChangeListener to pass keyboard height changes on to the chat panel, and
 * AbsDialogFragment.LifecycleListener so that each dialog it shows is added to and removed from
 * openDialogs.
 */
public class LiveAnchorActivity extends BaseLiveRoomActivity<LiveAnchorViewModel> implements OnPositionChangeListener, AbsDialogFragment.LifecycleListener {
    private FrameLayout frameContainer;
    private FrameLayout settingsContainer;
    private LiveAnchorWatchHolder chatPanel;
    private AnchorView chatAssistantPanel;
    /**
     * Set only when the user toggles the torch. A later camera switch with enableMirror turning
     * true clears it and resets the flash icon.
     */
    protected boolean flashEnabledByUser;
    private FrameLayout anchorContainer;
    /**
     * Holds the dialogs that reported onCreated and not yet onDestroyed. It is created after
     * initLiveRoom, so the callbacks check it for null.
     */
    private HashSet<DialogFragment> openDialogs;
    /**
     * Flipped on each tap of the live time view and passed to chatPanel.setLiveStarted.
     */
    private boolean timeVisible;
    private ImageView flashButton;
    /**
     * Current torch state as last sent to the engine by this activity.
     */
    private boolean flashOn = false;
    protected CommentPanel commentPanel;
    private StartCountDownView startPanel;
    private EndLiveView endLivePanel;
    /**
     * True from the confirmed exit until the end countdown is cancelled. While true, back press
     * finishes directly instead of showing the exit dialog.
     */
    private boolean liveEnded;
    private LiveStreamView settingsPanel;
    /**
     * Tracks the comment icon state. It starts true and only refreshCommentIcon flips it.
     */
    private boolean commentsEnabled = true;
    /**
     * Reaction names matched against type-2 messages. Index i maps to panel mode i + 1, so
     * "LiveLove" at index 2 gives applyPanelMode(3).
     */
    private String[] emojiNames = {"LivePraise", "LiveLike", "LiveLove", "LiveLaugh", "LiveSurprised", "LiveSad", "LiveSnger"};
    /**
     * Gates the chat input button. It is false after the host turns comments off and true again
     * after turning them on.
     */
    private boolean chatEnabled = true;
    private LiveObsStreamBean obsStream;
    private String liveContent;
    private String liveTheme;
    private PostMomentBean momentBean;
    /**
     * Read from the "type" extra with default 0. Value 0 enables beauty and publishes a moment
     * when the begin bean arrives. It is also sent as a string in every saved comment bean.
     */
    private int entranceType;
    private CreateWorkBean createWork;
    /**
     * Remote renderer added by the last first-frame event, kept so it can be removed before the
     * next one is added.
     */
    private SurfaceView remoteSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_anchor);
        // Registers this activity under its name in ActivityRegistry.
        ActivityRegistry.registerActivity(this, "LiveAnchorActivity");
        frameContainer = findViewById(R.id.frameLayout);
        anchorContainer = findViewById(R.id.anchorFrameLayout);
        settingsContainer = findViewById(R.id.frameLayoutSet);
        setupStatusBar();
        // Saves the current user id to PrefsStore before any live setup runs.
        PrefsStore.getInstance().putString("userId", UserCookies.getUserInfo().getUserId());
        Intent intent = getIntent();
        // All launch data comes from extras. Missing object extras stay null, and a missing "type"
        // falls back to 0.
        if (intent != null) {
            liveContent = intent.getStringExtra("content");
            liveTheme = intent.getStringExtra("theme");
            entranceType = intent.getIntExtra("type", 0);
            momentBean = (PostMomentBean) intent.getSerializableExtra("PostMomentBean");
            obsStream = (LiveObsStreamBean) intent.getSerializableExtra("liveObsStreamBean");
            createWork = (CreateWorkBean) intent.getSerializableExtra("createWorkBean");

            LogUtils.logWithTag("ldw", "onChanged: 传递过来的content =" + liveContent + "theme =" + liveTheme);
        }
        // A launch CreateWorkBean with tags replaces momentBean's tag list: each tag id becomes a
        // PostTagUserBean with user type 0 and empty strings, dropping any tags momentBean already
        // had. This needs momentBean to have been passed as well.
        if (createWork != null && createWork.getTagList() != null) {
            List<PostTagUserBean> tagList = new ArrayList<>();
            for (int i = 0; i < createWork.getTagList().size(); i++) {
                PostTagUserBean postTagUserBean = new PostTagUserBean(0, createWork.getTagList().get(i).getFendanoId(), "", "");
                tagList.add(postTagUserBean);
            }
            momentBean.setTagList(tagList);
        }

        // An OBS stream bean sets recordEnabled. Only a nonzero stream type that is also OBS or
        // web live switches to the alt layout, with liveMode set to that stream type (for example
        // 1).
        if (obsStream != null) {
            LiveConfig.recordEnabled = true;
            if (obsStream.getStreamType() != 0) {
                if (obsStream.isObsOrWebLive()) {
                    LiveConfig.liveMode = obsStream.getStreamType();
                    LiveConfig.useAltLayout = true;
                }
            }
        }
        // Must run after the LiveConfig flags above are set, because it branches on useAltLayout
        // and recordEnabled.
        initLiveRoom();
        openDialogs = new HashSet<DialogFragment>();
        // The pair's first value is an integer code. Code 3 closes the activity, code 4 is only
        // logged, and other codes are ignored.
        LiveBus.get().with("watch_push_key_down_status", Pair.class).observeEvent(this, response -> handleWatchPushStatus(response));
        // Beauty is enabled only for entrance type 0 and explicitly disabled otherwise, because
        // LiveConfig is static and keeps values from earlier sessions.
        if (entranceType == 0) {
            LiveConfig.enableBeauty = true;
        } else {
            LiveConfig.enableBeauty = false;
        }
    }

    private void handleWatchPushStatus(Pair response) {
        // Unboxes response.first as an int, so the posted Pair must carry an Integer first.
        int type = (int) response.first;
        if (type == 4) {
            LogUtils.logWithTag("ldw", "onCreate: 发布watch接收通知");
        } else if (type == 3) {
            finish();
        }
    }


    protected void setupStatusBar() {
        // On Lollipop and later, lays content out under a transparent status bar with
        // light-status-bar icons. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Single click handler that dispatches on the clicked view's id. Ids not listed here do
     * nothing.
     */
    public void onClicked(View view) {
        if (view.getId() == R.id.iv_comment) {
            // When comments are on, a confirm dialog turns them off. When they are off, they are
            // turned on at once: a type 8 chat message is sent, a comment with type "10" is saved,
            // the icon flips and chat input is re-enabled.
            if (commentsEnabled) {
                showTurnOnCommentsDialog();
            } else {
                //开启评论
                viewModel.sendChatMessage("", 8, null);
                String userId = UserCookies.getUserInfo().getUserId();
                LiveChatBean chatBean = new LiveChatBean();
                chatBean.setUserId(userId);
                LiveCommentSaveBean saveBean = viewModel.buildCommentBean(chatBean, "10", entranceType + "", new ArrayList<>());
                viewModel.saveComment(saveBean);
                refreshCommentIcon();
                chatEnabled = true;
            }
        } else if (view.getId() == R.id.live_time) {
            if (chatPanel != null) {
                // Each tap flips timeVisible, and the new value is passed to the chat panel.
                timeVisible = !timeVisible;
                chatPanel.setLiveStarted(timeVisible);
            }
        } else if (view.getId() == R.id.btn_chat) {
            if (chatEnabled) {
                showCommentInput();
            } else {
                ToastUtil.showCustomToastText(getString(R.string.live_dialog_fragment_turned_off_comments));
            }
        } else if (view.getId() == R.id.lly_live_btn_flash) {
            // Looks up the flash icon once, inside the tapped container, and caches it.
            if (flashButton == null) {
                flashButton = (ImageView) view.findViewById(R.id.live_btn_flash);
            }

            // The torch is toggled only while enableMirror is false. enableMirror flips on every
            // camera switch, so on the mirrored camera taps change nothing.
            if (!LiveConfig.enableMirror) {
                flashEnabledByUser = true;
                flashOn = !flashOn;
                LiveEngineManager.getInstance().getEngine().setCameraTorchOn(flashOn);
                flashButton.setActivated(flashOn);
                ImageUtils.loadResource(flashButton, flashOn ? R.drawable.icon_live_flash_on : R.drawable.icon_live_flash_off);
            }
        } else if (view.getId() == R.id.live_btn_finish) {
            showExitDialog();
        } else if (view.getId() == R.id.lly_tag_friends) {
            showTagFriendsDialog(0);
        } else if (view.getId() == R.id.lly_invite_attention) {
            showTagFriendsDialog(1);
        } else if (view.getId() == R.id.live_btn_switch_camera) {
            // Flips the mirror flag and switches camera. flashButton is non-null in the inner
            // branch because flashEnabledByUser only becomes true after it was assigned. Only
            // local state and the icon are reset; no torch call is made here.
            LiveConfig.enableMirror = !LiveConfig.enableMirror;
            LiveEngineManager.getInstance().getEngine().switchCamera();
            if (LiveConfig.enableMirror && this.flashEnabledByUser) {
                this.flashEnabledByUser = false;
                this.flashOn = false;
                ImageUtils.loadResource(flashButton, R.drawable.icon_live_flash_off);
            }
        }
    }

    /**
     * 艾特好友
     * type 0 直接艾特好友
     * type 1 邀请好友关注
     *
     * @param type
     */
    private void showTagFriendsDialog(int type) {
        // Passes momentBean, the dialog type and the entrance type to the dialog. Each user picked
        // there is appended to momentBean's tag list, so that list must be non-null.
        LiveTagFriendsDialogFragment tagFriendsDialogFragment = new LiveTagFriendsDialogFragment();
        tagFriendsDialogFragment.setLifecycleListener(this);
        for (int i = 0; i < momentBean.getTagList().size(); i++) {
            LogUtils.logWithTag("ldw", "showTagFriends: momentBean" + momentBean.getTagList().get(i).getFendanoId());
        }
        Bundle args = new Bundle();
        args.putSerializable("momentBean", momentBean);
        args.putInt("type", type);
        args.putInt("liveEntranceType", entranceType);
        tagFriendsDialogFragment.setArguments(args);
        tagFriendsDialogFragment.show(getSupportFragmentManager(), "LiveTagFriendsDialogFragment");

        // Set after show(); the listener fires only later, on user actions. The action type is
        // stored as a string in the new PostTagUserBean's third field.
        tagFriendsDialogFragment.setTagListener(new OnItemActionListener<LiveTagListBean>() {
            @Override
            public void onItemAction(LiveTagListBean data, int type) {
                momentBean.getTagList().add(new PostTagUserBean(data.getUserType(), data.getUserId(), type + "", ""));
            }
        });
    }

    private void showExitDialog() {
        // Confirm starts the end-live countdown; cancel only closes the dialog.
        LivePublicDialogFragment livePublicDialogFragment = new LivePublicDialogFragment();
        livePublicDialogFragment.setLifecycleListener(this);
        Bundle args = new Bundle();
        args.putString("mTitle", StringUtils2.getString(R.string.live_dialog_fragment_exit_live));
        args.putString("mContent", StringUtils2.getString(R.string.live_tips_live_want_to_exit));
        args.putString("mOk0", StringUtils2.getString(R.string.text_confirm));
        args.putString("mCancel", StringUtils2.getString(R.string.common_ctrl_cancel));
        livePublicDialogFragment.setArguments(args);
        livePublicDialogFragment.show(getSupportFragmentManager(), "LivePublicDialogFragment");
        // This second setLifecycleListener call takes an OkCancelListener. It is separate from the
        // dialog tracking set above and receives the button callbacks.
        livePublicDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                onLiveEnded();

            }
        });
    }

    /**
     * watch 直播结束监听
     */
    private void onLiveEnded() {
        // Set before the panel is shown, so a back press during the countdown finishes directly.
        liveEnded = true;
        LogUtils.logWithTag("ldw", "onAnchorOffline: 直播结束回调");
        // The end panel is created and attached once, then reused. Each call restarts its
        // countdown with the current moment, content, theme and type.
        if (endLivePanel == null) {
            endLivePanel = new EndLiveView(context, frameContainer);
            endLivePanel.init();
            endLivePanel.attach();
        }
        endLivePanel.startCountDown("anchor", momentBean, liveContent, liveTheme, entranceType);
        endLivePanel.setListener(new EndLiveView.EndLiveListener() {
            @Override
            public void onCountDownFinished() {
                // Resources are released first, then quitLive runs. A quit result of 1 reaches the
                // getQuitResult observer, which finishes the activity.
                releaseResources();
                viewModel.quitLive(entranceType, 1);

            }

            @Override
            public void onCancelled() {
                // Cancelling the countdown makes back press show the exit dialog again.
                liveEnded = false;
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Fires when the server confirms the live has begun. A null bean means entry failed and
        // closes the activity.
        viewModel.getBeginBean().observe(LiveAnchorActivity.this, new Observer<LiveAnchorBeginBean>() {
            @Override
            public void onChanged(LiveAnchorBeginBean beginBean) {
                if (beginBean == null) {
                    LogUtils.logWithTag("ldw", "onChanged: beginBean= null");
                    finish();
                    return;
                }
                if (settingsPanel != null) {
                    settingsPanel.showStreamInfo(beginBean);
                }
                // Live id, RTC and RTM tokens, a fixed admin value of "100" and the star flag are
                // stored as strings in PrefsStore for other live components to read.
                PrefsStore.getInstance().putString("liveId", beginBean.getLiveId());
                PrefsStore.getInstance().putString("rtcToken", beginBean.getRtcToken());
                PrefsStore.getInstance().putString("rtmToken", beginBean.getRtmToken());
                PrefsStore.getInstance().putString("isAdmin", 100 + "");
                PrefsStore.getInstance().putString("isStarAccount", beginBean.getIsStarAccount() + "");
                LogUtils.logWithTag("ldw", "onChanged: LIVE_ID:" + beginBean.getLiveId());
                // For an OBS/recorded start, the server's description and theme replace the launch
                // content and theme.
                if (LiveConfig.recordEnabled) {
                    liveContent = beginBean.getDescription();
                    liveTheme = beginBean.getTheme();
                }
                // Runs on every begin bean, so a repeated emission builds a new chat panel. The
                // assistant panel is built only once.
                initChatPanel();
                // Publishing depends on two flags. If not recorded and type 0, a moment is posted
                // with state 1. If not recorded and another type, a watch is uploaded from the
                // launch CreateWorkBean or built from momentBean. If recorded, nothing is
                // published.
                if (!LiveConfig.recordEnabled && entranceType == 0) {
                    //直播成功 发布watch
                    momentBean.setPostArticleState(1);
                    viewModel.postLiveMoment(liveContent, liveTheme, momentBean, 1);
                } else {
                    if (!LiveConfig.recordEnabled) {
                        if (createWork != null) {
                            // Reuses the launch work bean and only adds the stream type reported
                            // by the server.
                            createWork.setStreamType(beginBean.getStreamType());
                            WatchUploadJob request = new WatchUploadJob(createWork);
                            request.pushWatch();
                        } else {
                            // Copies the tagged user ids and the admin list ids from momentBean
                            // into WatchTagId lists. Both lists on momentBean must be non-null.
                            List<CreateWorkBean.WatchTagId> watchTagIdList = new ArrayList<>();//艾特
                            for (int i = 0; i < momentBean.getTagList().size(); i++) {
                                CreateWorkBean.WatchTagId watchTagId = new CreateWorkBean.WatchTagId(momentBean.getTagList().get(i).getFendanoId());
                                watchTagIdList.add(watchTagId);
                            }
                            List<CreateWorkBean.WatchTagId> adminList = new ArrayList<>();//邀请好友关注
                            for (int i = 0; i < momentBean.getAdminList().size(); i++) {
                                CreateWorkBean.WatchTagId watchAdminId = new CreateWorkBean.WatchTagId(momentBean.getAdminList().get(i).getFendanoId());
                                adminList.add(watchAdminId);
                            }
                            CreateWorkBean createWatch = new CreateWorkBean();
                            createWatch.setStreamType(beginBean.getStreamType());
                            createWatch.setLiveId(beginBean.getLiveId());
                            createWatch.setState(0);
                            createWatch.setSubType(1);
                            // Description and title are both taken from liveContent. Permission
                            // and cover come from momentBean, and the notify flag comes from the
                            // "liveNotice" preference.
                            createWatch.setDesc(liveContent);
                            createWatch.setTitle(liveContent);
                            createWatch.setTheme(liveTheme);
                            createWatch.setNotify(PrefsStore.getInstance().getBoolean("liveNotice"));                  //开播时通知
                            createWatch.setPermission(momentBean.getViewable());
                            createWatch.setTagList(watchTagIdList);
                            createWatch.setAdminList(adminList);
                            createWatch.setCoverUrl(momentBean.getCover());//封面
                            LogUtils.logWithTag("ldw", "onChanged: content" + liveContent);
                            WatchUploadJob request = new WatchUploadJob(createWatch);
                            request.pushWatch();
                        }
                    }
                }
                // Cleared after the first begin bean, so any later emission in this process takes
                // the publishing branches and keeps the current content.
                LiveConfig.recordEnabled = false;
            }
        });
        viewModel.getArticleId().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String articleId) {
                // An empty or null article id means publishing failed: resources are released and
                // the activity closes. Otherwise the id is stored on momentBean for later screens.
                if (TextUtils.isEmpty(articleId)) {
                    releaseResources();
                    finish();
                    return;
                }
                momentBean.setArticleId(articleId);
                LogUtils.logWithTag("ldw", "onChanged: articleId :" + articleId);
            }
        });

        viewModel.getQuitResult().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                LogUtils.logWithTag("ldw", "主播端退出  onChanged: live/quit ");
                // Only a result of exactly 1 closes the page. Null or other values are ignored.
                if (result != null && result == 1) {
                    finish();
                }
            }
        });
        // Released and quit on any state. Any state other than 1, including the 0 posted by the
        // settings panel's end action, also opens LiveUploadToCircleActivity with the current
        // moment, content, theme and type.
        LiveBus.get().with("watch_live_end", Integer.class)
                .observeEvent(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer state) {
                        LogUtils.logWithTag("ldw", "onChanged: Token 已过期回调");
                        releaseResources();
                        viewModel.quitLive(entranceType, 1);
                        if (state != 1) {
                            LiveUploadToCircleActivity.start(appContext, momentBean, liveContent, liveTheme, entranceType);
                        }
                    }
                });
        LiveBus.get().with("watch_live_setupLocal_Video", Integer.class)
                .observeEvent(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer state) {
                        LogUtils.logWithTag("ldw", "onChanged: 主播端设置本地视图");
                        // Each event adds another overlay renderer to anchorContainer for the
                        // local camera. Hidden render mode fills the view and crops the edges.
                        SurfaceView surface = RtcEngine.CreateRendererView(context);
                        surface.setZOrderMediaOverlay(true);
                        anchorContainer.addView(surface);
                        VideoCanvas localVideoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN,
                                Integer.parseInt(UserCookies.getUserInfo().getUserId()));
                        LiveEngineManager.getInstance().getEngine().setupLocalVideo(localVideoCanvas);
                    }
                });

        // Each first decoded frame passes the remote uid to setupRemoteVideo2.
        LiveEngineManager.getInstance().getFirstFrameLiveData().observe(LiveAnchorActivity.this, integer -> setupRemoteVideo2(integer));
        // A failed join of the chat channel closes the activity.
        viewModel.getJoinState().observe(LiveAnchorActivity.this, isSuccess -> onChatChannelJoined(isSuccess));


        //发送消息回调
        viewModel.getSendMessage().observe(LiveAnchorActivity.this, new Observer<SendMessageWithStatus>() {
            @Override
            public void onChanged(SendMessageWithStatus sendMessageWithStatus) {
                LogUtils.logWithTag("ldw", "onChanged: 新方法  发送消息回调");
                // A null status is ignored. A failed send only shows a retry toast.
                if (sendMessageWithStatus != null) {
                    if (sendMessageWithStatus.isSendSuccess()) {
                        LiveChatBean liveChatBean = sendMessageWithStatus.getLiveChatBean();
                        // Type 1 messages are saved with the reply target's type and id and the
                        // message ids. Types 3, 5 and 6 are not saved. All other types are saved
                        // with their @ hint list. Every successful send is shown in the chat
                        // panel.
                        if (liveChatBean.messageType == 1) {
                            LiveCommentSaveBean buildCommentBean = viewModel.buildCommentBean(liveChatBean, liveChatBean.messageType + "", entranceType + "", new ArrayList<>());
                            buildCommentBean.setToUserType(liveChatBean.getToFromUserType() + "");
                            buildCommentBean.setToUserId(liveChatBean.getToFromUserId());
                            buildCommentBean.setId(liveChatBean.getId());
                            buildCommentBean.setMsgId(liveChatBean.getMsgId());
                            viewModel.saveComment(buildCommentBean);
                        } else if (liveChatBean.messageType != 3 &&
                                liveChatBean.messageType != 5 &&
                                liveChatBean.messageType != 6) {
                            LiveCommentSaveBean buildCommentBean = viewModel.buildCommentBean(liveChatBean, liveChatBean.messageType + "", entranceType + "", new ArrayList<>());
                            buildCommentBean.setHintList(liveChatBean.getAtPartList());
                            viewModel.saveComment(buildCommentBean);
                        }
                        if (chatPanel != null) {
                            chatPanel.addChatMessage(liveChatBean);
                        }
                    } else {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_please_try_again));
                    }
                }
            }
        });
        //解释消息
        viewModel.getMessage().observe(LiveAnchorActivity.this, message -> onRtmMessage(message));
        //人数回调
        viewModel.getMemberCount().observe(LiveAnchorActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The chat panel's viewer count follows the view model's member count.
                LogUtils.logWithTag("ldw", "onChanged: 新方法  更新人数" + integer);
                //通知聊天列表刷新数据
                if (chatPanel != null) {
                    chatPanel.setWatchNum(integer);
                }
            }
        });
    }

    private void setupRemoteVideo2(Integer uid) {
        // Used only for alt-layout streams, where the host video arrives as a remote stream. The
        // first frame marks the host online in the chat panel.
        if (LiveConfig.useAltLayout && (anchorContainer != null)) {//生成视频流了
            if (chatPanel != null) {
                chatPanel.isAnchorOnline = true;
            }
            // Remote audio stays muted while the settings panel is visible. onWatchLive unmutes it
            // when that panel is hidden.
            if (settingsContainer.getVisibility() == View.VISIBLE) {
                LiveEngineManager.getInstance().getEngine().muteAllRemoteAudioStreams(true);
            } else {
                LiveEngineManager.getInstance().getEngine().muteAllRemoteAudioStreams(false);
            }
            Log.i("ldw", "BelvelioLiveEngineManager.getInstance().getFirstRemoteVideoDecoded()....");
            // A new surface is added for every first-frame event, replacing the earlier remote
            // one.
            if (remoteSurface != null) {
                anchorContainer.removeView(remoteSurface);
            }
            // The remote renderer is built from the application context. Fit mode shows the whole
            // frame without cropping, unlike the hidden mode used for the local view.
            SurfaceView surface = RtcEngine.CreateRendererView(context.getApplicationContext());
            remoteSurface = surface;
            anchorContainer.addView(surface);
            LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, uid));
        }
    }


    /**
     * Logs the join result. Only a failed join acts, with a toast and finish().
     */
    private void onChatChannelJoined(Boolean isSuccess) {
        LogUtils.logWithTag("ldw", "dataObserver: 创建实时聊天频道状态回调" + isSuccess);
        if (!isSuccess) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_join_failed));
            finish();
        }
    }

    private void onRtmMessage(RtmMessage text) {
        // Every received RTM text is shown with the fixed uid 100.
        showMessage(text.getText(), 100);
    }

    /**
     * 初始化聊天面板
     */
    private void initChatPanel() {
        // Builds and attaches a new chat holder each call, replacing the reference to any earlier
        // one.
        chatPanel = new LiveAnchorWatchHolder(context, frameContainer, liveContent, entranceType, settingsContainer);
        chatPanel.init();
        chatPanel.attach();
        // In the normal layout the camera is local, so the host counts as online at once. The alt
        // layout waits for the first remote frame in setupRemoteVideo2.
        if (!LiveConfig.useAltLayout) {
            chatPanel.isAnchorOnline = true;
        }
        // Starts both the time update and the time tick on the new holder.
        chatPanel.scheduleTimeUpdate();
        if (chatPanel != null) {
            chatPanel.scheduleTimeTick();
        }

        if (chatAssistantPanel == null) {
            chatAssistantPanel = new AnchorView(context, frameContainer, entranceType);
            chatAssistantPanel.init();
            chatAssistantPanel.attach();
        }
    }

    /**
     * 初始化直播间
     */
    private void initLiveRoom() {
        // The alt layout enters the live room at once and shows the stream settings panel. The
        // normal layout first shows a start countdown and enters only when it finishes; cancelling
        // it closes the page. Both paths pass a RoleOneBuilder config built with the entrance
        // type.
        if (LiveConfig.useAltLayout) {
            // The extra toast appears only for a non-recorded alt stream whose liveMode is 1.
            if (!LiveConfig.recordEnabled && LiveConfig.liveMode == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_root_see_more_adress));
            }
            BelvelioLiveConfig liveConfig = new BelvelioLiveConfig.RoleOneBuilder()
                    .type(entranceType)
                    .build();
            viewModel.setLiveConfig(liveConfig);
            viewModel.enterLive(entranceType);
            settingsContainer.setVisibility(View.VISIBLE);
            settingsPanel = new LiveStreamView(context, settingsContainer);
            settingsPanel.init();
            settingsPanel.attach();
            settingsPanel.setListener(new LiveStreamView.StreamListener() {
                @Override
                public void onEndLive() {
                    // Ending from the settings panel marks the live finished and posts
                    // watch_live_end with 0. That event releases resources, quits and opens the
                    // upload screen.
                    viewModel.getFinishLive().postValue(true);
                    LiveBus.get().post("watch_live_end", Integer.valueOf(0));
                }

                @Override
                public void onWatchLive() {
                    // Hiding the settings panel lets the host watch the stream, so remote audio is
                    // unmuted.
                    settingsContainer.setVisibility(View.GONE);
                    LiveEngineManager.getInstance().getEngine().muteAllRemoteAudioStreams(false);
                }
            });
        } else {
            if (startPanel == null) {
                startPanel = new StartCountDownView(context, frameContainer);
                startPanel.init();
                startPanel.attach();
            }
            startPanel.setListener(new StartCountDownView.CountDownListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onFinish() {
                    BelvelioLiveConfig roleOneConfig1 = new BelvelioLiveConfig.RoleOneBuilder().type(entranceType).build();
                    viewModel.setLiveConfig(roleOneConfig1);//设置直播配置
                    viewModel.enterLive(entranceType);
                }
            });
        }
    }

    /**
     * 关闭评论弹窗
     */
    private void showTurnOnCommentsDialog() {
        // Confirm turns comments off: a type 7 message is sent, a comment with type "9" is saved,
        // the icon flips and chat input is disabled. The cancel button is labelled with the
        // turn-on string but only closes the dialog.
        LivePublicDialogFragment turnOnCommentsFragment = new LivePublicDialogFragment();
        turnOnCommentsFragment.setLifecycleListener(this);
        Bundle args = new Bundle();
        args.putString("mTitle", StringUtils2.getString(R.string.common_tip));
        args.putString("mContent", StringUtils2.getString(R.string.live_dialog_fragment_turned_off_comments));
        args.putString("mOk0", StringUtils2.getString(R.string.common_ctrl_confirm));
        args.putString("mCancel", StringUtils2.getString(R.string.live_dialog_fragment_turn_on));
        turnOnCommentsFragment.setArguments(args);
        turnOnCommentsFragment.show(getSupportFragmentManager(), "LivePublicDialogFragment");
        turnOnCommentsFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                viewModel.sendChatMessage("", 7, null);
                String userId = UserCookies.getUserInfo().getUserId();
                LiveChatBean chatBean = new LiveChatBean();
                chatBean.setUserId(userId);
                LiveCommentSaveBean saveBean = viewModel.buildCommentBean(chatBean, "9", entranceType + "", new ArrayList<>());
                viewModel.saveComment(saveBean);
                refreshCommentIcon();
                chatEnabled = false;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void refreshCommentIcon() {
        // Flips the flag first, so the activated state and the icon below show the new state.
        commentsEnabled = !commentsEnabled;
        TextView textView = findViewById(R.id.iv_comment);
        textView.setActivated(commentsEnabled);
        Drawable top = getResources().getDrawable(commentsEnabled ? R.drawable.icon_live_room_news : R.drawable.icon_live_room_news_off);
        // setCompoundDrawables does not size drawables, so bounds are set from the drawable's
        // minimum size or it would not draw.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        textView.setCompoundDrawables(null, top, null, null);
    }

    public void applyPanelMode(int color) {
        // Forwards the value to the chat panel's setStreamQuality. From showMessage it is the
        // reaction index plus 1, so 1 to 7.
        if (chatPanel != null) {
            chatPanel.setStreamQuality(color);
        }
    }

    public void showCommentInput() {
        // The comment panel is created once on the content root, with this activity as its
        // position listener, so keyboard moves reach onPositionChanged.
        if (commentPanel == null) {
            commentPanel = new CommentPanel(context, super.findViewById(android.R.id.content), this);
            commentPanel.attach();
        }
        if (chatPanel != null) {
            // Clears the chat panel's messages each time the input dialog opens.
            chatPanel.clearChatMessages();
        }
        LiveInputDialogFragment liveInputDialogFragment = new LiveInputDialogFragment();
        liveInputDialogFragment.setLifecycleListener(this);
        Bundle args = new Bundle();
        args.putString("hintContent", StringUtils2.getString(R.string.post_tip_live_write_comment));
        args.putString("moduleType", entranceType + "");
        liveInputDialogFragment.setArguments(args);
        liveInputDialogFragment.show(getSupportFragmentManager(), "LiveInputDialogFragment");

    }

    public void sendChatMessage(String content, int messageType, LiveChatBean liveChatBean, List<LiveCommentSaveBean.HintListDTO> atPartList) {
        LogUtils.logWithTag("ldw", "sendChatMessage: " + content);
        // Without a bean, a new one is built just to carry the @ list. A given bean is changed in
        // place so it carries the list.
        if (liveChatBean == null) {
            LiveChatBean temLiveChatBean = new LiveChatBean();
            temLiveChatBean.setAtPartList(atPartList);
            viewModel.sendChatMessage(content, messageType, temLiveChatBean);
        } else {
            liveChatBean.setAtPartList(atPartList);
            viewModel.sendChatMessage(content, messageType, liveChatBean);
        }
    }

    /**
     * 聊天消息列表回调
     *
     * @param message
     * @param uid
     */
    public void showMessage(String message, int uid) {
        // The LiveChatBean constructor derives messageType from the text. Type 4 removes a
        // message, type 9 shows a reward notice, type 2 is a reaction, and anything else is added
        // to the chat. These branches use chatPanel, which exists only after the begin bean has
        // been handled.
        LiveChatBean liveChatBean = new LiveChatBean(message, uid);
        if (liveChatBean.messageType == 4) {
            chatPanel.removeChatMessage(liveChatBean);
        } else if (liveChatBean.messageType == 9) {
            chatPanel.showRewardNotice(liveChatBean);
        } else if (liveChatBean.messageType == 2) {
            int emojiIndex = -1;
            // The loop does not stop at a match. The names are distinct, so at most one
            // applyPanelMode call happens, and an unknown name leaves emojiIndex at -1 and is only
            // logged.
            for (int i = 0; i < emojiNames.length; i++) {
                if (emojiNames[i].equals(liveChatBean.message)) {
                    emojiIndex = i;
                    applyPanelMode(emojiIndex + 1);
                }
            }
            if (emojiIndex == -1) {
                LogUtils.logWithTag("ldw", "showMessage: 定义的表情不存在");
            }
        } else {
            chatPanel.addChatMessage(liveChatBean);
        }
    }

    @Override
    public void onBackPressed() {
        // Until an exit is confirmed, back asks for confirmation. Afterwards it finishes directly.
        if (!liveEnded) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCreated(AbsDialogFragment fragment) {
        // Null fragments, or callbacks that arrive before openDialogs exists, are ignored.
        if (openDialogs != null && fragment != null) {
            openDialogs.add(fragment);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment fragment) {
        // Removing a fragment that is not tracked has no effect on the set.
        if (openDialogs != null && fragment != null) {
            openDialogs.remove(fragment);
        }
    }

    @Override
    public void onPositionChanged(int showAll, int keyboardHeight) {
        // Keyboard changes are dropped until the chat panel exists.
        if (chatPanel != null) {
            chatPanel.onKeyboardHeightChanged(showAll, keyboardHeight);
        }
    }

    @Override
    public void finish() {
        // A full release (RTC channel, RTM channel and client) happens only when both panels
        // exist, the settings panel has not confirmed exit and the chat panel's chatEnabled is
        // false. In every other case, including the normal layout where settingsPanel stays null,
        // the live connection is kept: remote audio is muted and only the UI panels are detached,
        // released or stopped.
        if (settingsPanel != null && chatPanel != null && !settingsPanel.exitConfirmed && !chatPanel.chatEnabled) {
            LogUtils.logWithTag("ldw", "finish: 主播端释放资源");
            releaseResources();
        } else {
            LogUtils.logWithTag("ldw", "finish:主播端 obs 平台拉流  关闭页面  但是不关闭直播");
            if (LiveEngineManager.getInstance().getEngine() != null) {
                LiveEngineManager.getInstance().getEngine().muteAllRemoteAudioStreams(true);
            }
            if (commentPanel != null) {
                commentPanel.detach();
            }
            if (chatPanel != null) {
                chatPanel.release();
            }
            if (startPanel != null) {
                startPanel.release();
            }
            if (endLivePanel != null) {
                endLivePanel.stopCountDown();
            }
        }
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    protected void releaseResources() {
        // UI panels are detached first. Then the RTC channel is left, the RTM channel is left
        // asynchronously with the result only logged, and the RTM client is released. Each step
        // checks only for null, so a second call repeats the calls it can still make.
        if (commentPanel != null) {
            commentPanel.detach();
        }
        if (chatPanel != null) {
            chatPanel.release();
        }

        if (LiveEngineManager.getInstance().getEngine() != null) {
            LiveEngineManager.getInstance().getEngine().leaveChannel();
        }

        if (viewModel.getRtmChannel() != null) {
            viewModel.getRtmChannel().leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.logWithTag("ldw", "onSuccess: 离开成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogUtils.logWithTag("ldw", "onFailure: 离开失败");
                }
            });
        }
        // Releases the shared RTM client held by LiveMessageClientManager.
        if (LiveMessageClientManager.getInstance().getClient() != null) {
            LiveMessageClientManager.getInstance().getClient().release();
        }
        if (startPanel != null) {
            startPanel.release();
        }

        // Stops the end countdown so its finish callback cannot run again after release.
        if (endLivePanel != null) {
            endLivePanel.stopCountDown();
        }
    }
}
