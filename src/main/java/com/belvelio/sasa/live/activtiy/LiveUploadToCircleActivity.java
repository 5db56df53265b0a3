/*
 * Shows the screen that follows a live broadcast, where the host decides what happens to the
 * recording. With classType 0 it is posted as a moment; with any other value it is sent as a video
 * update. The host can also change who sees it and for how long, or delete it. onCreate reads the
 * intent extras, picks the avatar and the default privacy for the class type, then asks the view
 * model for a default rating question. observeViewModel links the replies in a chain: question,
 * then checkRated, then the score dialog if not yet rated, then a thank-you dialog for star
 * accounts. Privacy and visibility choices arrive over LiveBus and are written into the shared
 * momentBean before posting, and every successful post, update or delete finishes the activity.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveQuestionDefaultBean;
import com.belvelio.sasa.live.bean.MomentUserBean;
import com.belvelio.sasa.live.dialog.LiveCustomizeSendThankDialogFragment;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogCenteredFragment;
import com.belvelio.sasa.live.dialog.LiveScoreDialogFragment;
import com.belvelio.sasa.live.dialog.LiveSendThankDialogFragment;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.HeadImageView;
import com.belvelio.sasa.live.views.LiveConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;

/**
 * As the dialogs' LifecycleListener, the activity is told when each dialog it opens is created and
 * destroyed, and keeps them in dialogFragments while they are alive.
 */
public class LiveUploadToCircleActivity extends BaseLiveActivity<LiveAnchorViewModel> implements AbsDialogFragment.LifecycleListener {
    private String content;
    /**
     * Draft read from the intent; the privacy and visibility handlers change it in place, and it
     * is what gets posted, updated or deleted.
     */
    private PostMomentBean momentBean;
    private HeadImageView headImageView;
    private String avatarUrl;
    private String theme;
    private TextView endTimeView;
    private TextView privacyView;
    private TextView visibleView;
    private String userId;
    /**
     * Dialogs currently alive, added in onCreated and removed in onDestroyed.
     */
    private HashSet<DialogFragment> dialogFragments;
    private PostSettingViewableBean viewableSetting;
    private PostSettingPrivacyBean privacySetting;
    /**
     * 0 selects the moment path; any other value selects the video path, and 1 is also tested on
     * its own for labels and hidden rows.
     */
    private int classType;
    private LinearLayout visibleLayout;
    private View separatorView;
    private WatchPrivacyBean watchPrivacy;
    private LiveQuestionDefaultBean question;
    /**
     * Id of the default rating question; stays 0 until handleQuestionDefault stores one.
     */
    private long questionId;
    /**
     * Last result of checkRated; 0 means the user has not rated yet.
     */
    private int hasCommented;

    /**
     * Packs the four values under the same keys that onCreate reads back; momentBean is read with
     * getSerializableExtra, so it travels as a Serializable.
     */
    public static void start(Context context, PostMomentBean momentBean, String content, String theme, int classType) {
        Intent intent = new Intent(context, LiveUploadToCircleActivity.class);
        intent.putExtra("momentBean", momentBean);
        intent.putExtra("theme", theme);
        intent.putExtra("content", content);
        intent.putExtra("classType", classType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();
        setContentView(R.layout.activity_live_upload_to_circle);

        // Created before any dialog can be shown, so onCreated and onDestroyed find a set to work
        // on.
        dialogFragments = new HashSet<>();

        headImageView = findViewById(R.id.iv_head);
        endTimeView = findViewById(R.id.tv_live_end_time);
        privacyView = findViewById(R.id.tv_live_end_privacy);
        visibleView = findViewById(R.id.tv_live_end_visible);
        visibleLayout = findViewById(R.id.lly_live_end_visible);
        separatorView = findViewById(R.id.view);

        Intent intent = getIntent();
        // Without an intent the fields stay null and no rating question is fetched.
        if (intent == null) return;
        momentBean = (PostMomentBean) intent.getSerializableExtra("momentBean");
        content = intent.getStringExtra("content");
        theme = intent.getStringExtra("theme");
        // A missing extra defaults to 0, i.e. the moment path.
        classType = intent.getIntExtra("classType", 0);

        // Avatar choice: business users on the moment path get the public account head, other
        // moment users their own image, and any other class type the watch image; for example
        // classType 1 uses getWatchImage.
        if (classType == 0 && PostPrefs.getInstance().isBusinessUser()) {
            avatarUrl = PostPrefs.getInstance().getPublicAccountInfo().getHead();
        } else if (classType == 0) {
            avatarUrl = UserCookies.getUserInfo().getImage();
        } else {
            avatarUrl = UserCookies.getUserInfo().getWatchImage();
        }

        userId = UserCookies.getUserInfo().getUserId();

        // Only the business moment case passes the public account type as the first avatar
        // argument; every other case passes 0.
        if (classType == 0 && PostPrefs.getInstance().isBusinessUser()) {
            headImageView.setAvatar(PostPrefs.getInstance().getPublicAccountInfo().getType(), userId, avatarUrl, 0);
        } else {
            headImageView.setAvatar(0, userId, avatarUrl, 0);
        }

        endTimeView.setText(PrefsStore.getInstance().getString("liveTime"));

        // Default privacy differs by type: classType 1 starts at 0, which getViewableText labels
        // as public, while other types start at 1 and are labelled by
        // StringUtils2.getViewableLabel.
        if (momentBean != null) {
            if (classType == 1) {
                momentBean.setViewable(0);
                privacyView.setText(getViewableText(momentBean.getViewable()));
            } else {
                momentBean.setViewable(1);
                privacyView.setText(StringUtils2.getViewableLabel(momentBean.getViewable()));
            }
        }

        LogUtils.logWithTag("ldw", "onCreate: classType:" + classType);
        // Only classType 1 hides the visibility row and its separator, so an expiry time can be
        // picked only on other types.
        if (classType == 1) {
            visibleLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        // Starts the rating chain; the same trailing 2 is passed to checkRated, saveRate and
        // postLiveMoment.
        viewModel.fetchQuestionDefault(classType, 2);
    }

    /**
     * Click handler that dispatches on the id of the clicked row.
     */
    public void onLiveClicked(View v) {
        int vId = v.getId();
        // The moment path and the video path open different privacy screens.
        if (vId == R.id.lly_live_end_privacy) {
            if (classType == 0) {
                MomentNavigator.toSendPrivacy();
            } else {
                RouteNavigator2.toPrivacyScreen();
            }
        } else if (vId == R.id.lly_live_end_visible) {
            MomentNavigator.toSendViewable();
        } else if (vId == R.id.lly_live_end_delete) {
            showDeleteDialog();
        } else if (vId == R.id.lly_live_end_post) {
            // The moment path marks the draft with post state 3 before posting it with its content
            // and theme, and only posts when a draft exists; other types send the draft to
            // updateVideo.
            if (classType == 0) {
                if (momentBean != null) {
                    momentBean.setPostArticleState(3);
                    viewModel.postLiveMoment(content, theme, momentBean, 2);
                }
            } else {
                viewModel.updateVideo(momentBean);
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each of these four observers casts the value to String and closes the screen; only the
        // first one logs the value.
        viewModel.getArticleId().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleQuit((String) o);
            }

            public void handleQuit(String s) {
                LogUtils.logWithTag("ldw", " LiveUploadToCircleActivity \uff1alive/quit " + s);
                finish();
            }
        });

        viewModel.getDeleteArticle().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleQuit((String) o);
            }

            public void handleQuit(String s) {
                finish();
            }
        });

        viewModel.getDeleteVideo().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleQuit((String) o);
            }

            public void handleQuit(String s) {
                LogUtils.logWithTag("ldw", "onChanged: Watch \u5220\u9664\u6210\u529f");
                finish();
            }
        });

        viewModel.getUpdateVideo().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleQuit((String) o);
            }

            public void handleQuit(String s) {
                LogUtils.logWithTag("ldw", "onChanged: Watch \u4fee\u6539\u6210\u529f");
                finish();
            }
        });

        // These LiveBus subscriptions are bound to this activity's lifecycle and route settings
        // made on other screens into the update methods below.
        LiveBus.get()
                .with("POST_MOMENT_SETTING_VIEWABLE", PostSettingViewableBean.class)
                .observe(this, this::updateViewable);

        LiveBus.get()
                .with("POST_MOMENT_SETTING_PRIVACY", PostSettingPrivacyBean.class)
                .observe(this, this::updatePrivacy);

        LiveBus.get()
                .with("watch_privacy_follow_list", WatchPrivacyBean.class)
                .observe(this, this::updateWatchPrivacy);

        // A null question or one without an id stops the chain here, so no rating check and no
        // score dialog follow.
        viewModel.getQuestionDefaultSecond().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleQuestionDefault((LiveQuestionDefaultBean) o);
            }

            public void handleQuestionDefault(LiveQuestionDefaultBean questionBean) {
                if (questionBean == null || questionBean.getId() == null) {
                    return;
                }
                question = questionBean;
                questionId = question.getId();
                viewModel.checkRated(classType, question.getId(), 2);
            }
        });

        // The Integer is unboxed into the int field, so a null value would throw a
        // NullPointerException here.
        viewModel.getRateResultSecond().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleCommented((Integer) o);
            }

            public void handleCommented(Integer hasCommented) {
                LogUtils.logWithTag("ldw", "onChanged: \u662f\u5426\u8bc4\u8bba\u8fc7" + hasCommented);
                LiveUploadToCircleActivity.this.hasCommented = hasCommented;
                // Only ask for a rating when none has been given yet
                if (LiveUploadToCircleActivity.this.hasCommented == 0) {
                    showScoreDialog();
                }
            }
        });

        // The toast is shown only for a non-empty result while hasCommented is still 0;
        // hasCommented is set only by the rate-result observer, so it stays 0 after a first rating
        // is saved.
        viewModel.getRateSuccess().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleRateSuccess((String) o);
            }

            public void handleRateSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (hasCommented == 0) {
                        ToastUtil.showCustomToastText(StringUtils2.getResString(R.string.common_tip_msg_rating_success));
                    }
                }
            }
        });
    }

    /**
     * Copies the chosen expire date into the draft and shows its time text; momentBean is used
     * without a null check.
     */
    private void updateViewable(PostSettingViewableBean viewable) {
        viewableSetting = viewable;
        momentBean.setExpireDate(viewable.getExpireDate());
        visibleView.setText(viewableSetting.getTimeText());
    }

    /**
     * Stores the privacy type as the draft's viewable value. On classType 1 it only relabels the
     * row. On other types it parses the follow list JSON and writes matching comma lists of user
     * ids and types; for example, users 11 (type 0) and 12 (type 1) give "11,12" and "0,1". A null
     * or empty list leaves the earlier lists on the draft unchanged.
     */
    private void updatePrivacy(PostSettingPrivacyBean privacy) {
        privacySetting = privacy;
        momentBean.setViewable(privacy.getPrivacyType());
        if (classType == 1) {
            privacyView.setText(getViewableText(momentBean.getViewable()));
        } else {
            String jsonStr = privacySetting.getFollowListBeanString();
            List<MomentUserBean> followBeans = new Gson().fromJson(jsonStr, new TypeToken<List<MomentUserBean>>() {
            }.getType());
            if (followBeans != null && followBeans.size() > 0) {
                StringBuilder usersIdBuilder = new StringBuilder();
                StringBuilder usersTypeBuilder = new StringBuilder();
                for (int i = 0; i < followBeans.size(); i++) {
                    MomentUserBean followBean = followBeans.get(i);
                    // A comma goes before every entry except the first, so the id list and the
                    // type list stay the same length and in the same order.
                    if (usersIdBuilder.length() > 0) {
                        usersIdBuilder.append(",");
                    }
                    usersIdBuilder.append(followBean.getUserId());
                    if (usersTypeBuilder.length() > 0) {
                        usersTypeBuilder.append(",");
                    }
                    usersTypeBuilder.append(followBean.getUserType());
                }
                String strUsers = usersIdBuilder.toString();
                String strUsersType = usersTypeBuilder.toString();
                momentBean.setOthersUserId(strUsers);
                momentBean.setOthersUserType(strUsersType);
            }
            privacyView.setText(StringUtils2.getViewableLabel(momentBean.getViewable()));
        }
    }

    /**
     * Watch privacy sets the draft's viewable value straight from the permission and labels it
     * with the helper that matches the class type.
     */
    private void updateWatchPrivacy(WatchPrivacyBean watchPrivacy) {
        this.watchPrivacy = watchPrivacy;
        momentBean.setViewable(watchPrivacy.getPermission());
        if (classType == 1) {
            privacyView.setText(getViewableText(watchPrivacy.getPermission()));
        } else {
            privacyView.setText(StringUtils2.getViewableLabel(watchPrivacy.getPermission()));
        }
    }

    /**
     * Maps 0 to 3 to the watch labels public, subscribers only, followers and just me; any other
     * value gives an empty string. For example, 2 gives the followers label.
     */
    private String getViewableText(int viewable) {
        String viewableText = "";
        if (viewable == 0) {
            viewableText = StringUtils2.getResString(R.string.watch_txt_setting_viewble_public);
        } else if (viewable == 1) {
            viewableText = StringUtils2.getResString(R.string.watch_txt_setting_viewble_subscribers_only);
        } else if (viewable == 2) {
            viewableText = StringUtils2.getResString(R.string.watch_txt_setting_viewble_followers);
        } else if (viewable == 3) {
            viewableText = StringUtils2.getResString(R.string.watch_txt_setting_viewble_just_me);
        }
        return viewableText;
    }

    /**
     * Confirmation dialog for deleting the recording; the texts go in under the argument keys the
     * dialog reads.
     */
    private void showDeleteDialog() {
        LivePublicDialogFragment fragment = new LivePublicDialogFragment();
        fragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", StringUtils2.getResString(R.string.common_txt_delete_video));
        bundle.putString("mContent", StringUtils2.getResString(R.string.live_dialog_fragment_delete_video));
        bundle.putString("mOk0", StringUtils2.getResString(R.string.common_ctrl_confirm));
        bundle.putString("mCancel", StringUtils2.getResString(R.string.common_ctrl_cancel));
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "LivePublicDialogFragment");

        // The second setLifecycleListener call passes an OkCancelListener. It runs right after
        // show, which only queues the fragment transaction, so the listener is in place before the
        // user can tap. Confirming deletes the article by id on the moment path, or the live video
        // otherwise, and the delete observers then finish the screen.
        fragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                if (classType == 0) {
                    viewModel.deleteArticle(momentBean.getArticleId());
                } else {
                    viewModel.deleteLiveVideo();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Transparent status bar with dark icons, content laid out behind it
    protected void setupStatusBar() {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // A translucent status bar flag would override the colour set below, so it is cleared
            // first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    public void onCreated(AbsDialogFragment dialog) {
        // Null checks cover a call arriving before onCreate has built the set; a HashSet ignores a
        // dialog added twice.
        if (dialogFragments != null && dialog != null) {
            dialogFragments.add(dialog);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment dialog) {
        if (dialogFragments != null && dialog != null) {
            dialogFragments.remove(dialog);
        }
    }

    /**
     * Shows nothing once the host activity is destroyed, since showing a fragment then fails. It
     * reads question, which handleQuestionDefault sets before it requests the rating check that
     * leads here.
     */
    private void showScoreDialog() {
        if (hostActivity == null || hostActivity.isDestroyed()) {
            return;
        }
        LiveScoreDialogCenteredFragment fragment = new LiveScoreDialogCenteredFragment();
        fragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("content", question.getContent());
        fragment.setArguments(bundle);
        fragment.show(hostContext.getSupportFragmentManager(), "LiveScoreDialogFragment");
        // The star rating picked in the dialog is saved through submitScore.
        fragment.setLifecycleListener((LiveScoreDialogFragment.StarReviewsListener) rating -> {
            submitScore(rating);
        });
        // The dismiss listener runs however the dialog closes, rated or not.
        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Star accounts are offered to send a thank-you note afterwards
                String isStarAccount = PrefsStore.getInstance().getString("isStarAccount");
                // Comparing against the "1" literal only when the value is not null means a
                // missing preference simply skips the thank-you dialog.
                if (isStarAccount != null && isStarAccount.equals("1")) {
                    showThankDialog();
                }
            }
        });
    }

    private void submitScore(int rating) {
        // Saves the rating against questionId, which is still 0 if no question was stored.
        viewModel.saveRate(classType, questionId, rating, 2);
    }

    private void showThankDialog() {
        // Same guard as showScoreDialog, since this dialog is opened from the score dialog's
        // dismiss callback.
        if (hostActivity == null || hostActivity.isDestroyed()) {
            return;
        }
        LiveSendThankDialogFragment fragment = new LiveSendThankDialogFragment();
        fragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", StringUtils2.getResString(R.string.live_finish_send_thank));
        bundle.putString("mContent", StringUtils2.getResString(R.string.live_finish_send_contributed));
        bundle.putString("mOk0", StringUtils2.getResString(R.string.common_ctrl_confirm));
        bundle.putString("Customize", StringUtils2.getResString(R.string.live_finish_txt_customize));
        bundle.putString("mCancel", StringUtils2.getResString(R.string.common_ctrl_cancel));
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "LiveSendThankDialogFragment");

        fragment.setLifecycleListener(new LiveSendThankDialogFragment.ThankActionListener() {
            @Override
            public void onOk() {
                // LiveConfig.enableBeauty decides whether the thank-you is posted as a moment or
                // sent with thankLive; the default button sends the stock thank-you text.
                if (LiveConfig.enableBeauty) {
                    viewModel.postThankMoment(StringUtils2.getResString(R.string.live_finish_send_contributed));
                } else {
                    viewModel.thankLive(StringUtils2.getResString(R.string.live_finish_send_contributed));
                }
            }

            @Override
            public void onCustomize() {
                // Customize opens a third dialog for free text; its local fragment and bundle
                // shadow the outer ones, and onSend uses the same enableBeauty switch with the
                // typed content.
                LiveCustomizeSendThankDialogFragment fragment = new LiveCustomizeSendThankDialogFragment();
                fragment.setLifecycleListener(LiveUploadToCircleActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("mTitle", StringUtils2.getResString(R.string.live_finish_send_thank));
                bundle.putString("mOk0", StringUtils2.getResString(R.string.common_ctrl_confirm));
                bundle.putString("mCancel", StringUtils2.getResString(R.string.common_ctrl_cancel));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "LiveCustomizeSendThankDialogFragment");
                fragment.setLifecycleListener(new LiveCustomizeSendThankDialogFragment.SendThankListener() {
                    @Override
                    public void onSend(String content) {
                        if (LiveConfig.enableBeauty) {
                            viewModel.postThankMoment(content);
                        } else {
                            viewModel.thankLive(content);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
