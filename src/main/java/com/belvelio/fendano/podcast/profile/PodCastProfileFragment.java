/*
 * Shows the signed-in user's podcast profile page: avatar, name, signature, follow, follower and
 * subscriber counts, an unread notice badge and a download-error icon. Views and click handlers
 * are bound from initArgs. Each onResume asks the view model to reload the profile and the unread
 * count, and asks the work manager for work in the error state. Profiles arrive from the view
 * model's LiveData or a LiveBus edit event. They are stored in profile, drawn by
 * updateProfileViews and handed to the edit screen on tap. Most entries open InnerWebViewActivity
 * on a page under AppConfig.imageCacheDir that carries the user id and is signed by
 * PodCastUtils.signUrl.
 */
package com.belvelio.fendano.podcast.profile;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.dialog.SelectSourceDialog;
import com.belvelio.fendano.podcast.profile.albums.PodCastMyAlbumsActivity;
import com.belvelio.fendano.podcast.profile.bean.PodCastProfileBean;
import com.belvelio.fendano.podcast.profile.creations.PodCastMyCreationsListActivity;
import com.belvelio.fendano.podcast.profile.download.PodCastDownloadActivity;
import com.belvelio.fendano.podcast.profile.edit.PodCastMyProfileActivity;
import com.belvelio.fendano.podcast.profile.setting.PodCastSettingActivity;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;

import hubert.guide.model.HighLight;

import java.util.List;

public class PodCastProfileFragment extends BasePodCastFragment<PodCastProfileViewModel> {

    private TextView nameView;
    private ImageView avatarView;
    private TextView signView;
    private TextView followingView;
    private TextView followerView;
    private TextView subscribersView;
    private NumberLayout numberLayout;
    /**
     * This field is null until the first profile arrives. The name, signature, avatar and arrow
     * taps pass it unchanged to PodCastMyProfileActivity, so a tap before loading passes null.
     */
    private PodCastProfileBean profile;
    /**
     * This observer is registered with observeForever, so it is kept in a field in order to remove
     * the same instance in onDestroy.
     */
    private Observer<Boolean> followNoticeObserver;
    private ImageView creativeCenterIcon;
    private ImageView errorIcon;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_profile;
    }

    @Override
    public void initArgs(Bundle args) {
        super.initArgs(args);
        bindViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showGuide();
        }
    }

    /**
     * Each resume refreshes the profile, the unread notice count and the error icon, so changes
     * made on other screens show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewModel.loadProfile();
        viewModel.loadUnreadNoticeCount();
        queryErrorIndicator();
    }

    private void bindViews() {
        numberLayout = (NumberLayout) findViewById(R.id.numberLayout);
        avatarView = (ImageView) findViewById(R.id.img_user_icon);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        signView = (TextView) findViewById(R.id.tv_user_sign);
        followingView = (TextView) findViewById(R.id.tv_following_count);
        followerView = (TextView) findViewById(R.id.tv_follower_count);
        subscribersView = (TextView) findViewById(R.id.tv_subscribers_count);
        creativeCenterIcon = (ImageView) findViewById(R.id.img_creative_center);
        errorIcon = (ImageView) findViewById(R.id.img_error);
        // This call must stay after errorIcon is looked up, because its callback writes to that
        // view.
        queryErrorIndicator();
        ConstraintLayout myCreationLayout = (ConstraintLayout) findViewById(R.id.cl_my_creations);
        ConstraintLayout myAlbumsLayout = (ConstraintLayout) findViewById(R.id.cl_my_albums);

        findViewById(R.id.img_back).setOnClickListener(this::onBackClick);
        // A later line sets another listener on the same img_user_icon view, which replaces this
        // one, so avatar taps go to onAvatarClick.
        avatarView.setOnClickListener(PodCastProfileFragment::onAvatarIconClick);
        LinearLayout llyCustomerService = (LinearLayout) findViewById(R.id.lly_customer_service);
        // Visibility follows AppConfig.enableFriendRequest, but the click listener is attached in
        // both cases.
        if (AppConfig.enableFriendRequest)
            llyCustomerService.setVisibility(View.VISIBLE);
        else
            llyCustomerService.setVisibility(View.GONE);
        llyCustomerService.setOnClickListener(this::onCustomerServiceClick);
        findViewById(R.id.ly_following).setOnClickListener(this::onFollowingClick);
        findViewById(R.id.ly_follower).setOnClickListener(this::onFollowerClick);
        findViewById(R.id.ly_subscribers).setOnClickListener(this::onSubscribersClick);
        findViewById(R.id.img_message).setOnClickListener(this::onMessageClick);
        findViewById(R.id.img_setting).setOnClickListener(this::onSettingClick);
        findViewById(R.id.tv_user_name).setOnClickListener(this::onNameClick);
        findViewById(R.id.tv_user_sign).setOnClickListener(this::onSignClick);
        findViewById(R.id.img_user_icon).setOnClickListener(this::onAvatarClick);
        findViewById(R.id.img_head_arrow).setOnClickListener(this::onHeadArrowClick);
        findViewById(R.id.img_creative_center).setOnClickListener(this::onCreativeCenterClick);
        findViewById(R.id.cl_my_creations).setOnClickListener(this::onCreationsClick);
        // Only onSingleClick acts. onFastClick is empty, so taps that CustomClickListener routes
        // there open nothing.
        findViewById(R.id.cl_my_albums).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                PodCastMyAlbumsActivity.start(getActivity());
            }

            @Override
            protected void onFastClick(View v) {

            }
        });

        findViewById(R.id.cl_history).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {

                // For example, user id 42 gives imageCacheDir + "/#/history?login_user_id=42",
                // which is then signed before loading.
                InnerWebViewActivity.launch(getActivity(),
                        WebParamsBuilder.getInstance()
                                .setTitle(StringUtils2.getString(R.string.watch_history))
                                .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/history?login_user_id=" +
                                        UserCookies.getUserInfo().getUserId())));
            }

            @Override
            protected void onFastClick(View v) {

            }
        });
        findViewById(R.id.cl_download).setOnClickListener(this::onDownloadClick);
    }


    private void onBackClick(View view) {
        activity.finish();
    }

    private static void onAvatarIconClick(View view) {

    }

    /**
     * Unlike the other web entries, this URL is not signed. It is read from the "CustomerService"
     * preference with "?type=6" appended, and it relies on the uid and token cookies instead.
     */
    private void onCustomerServiceClick(View view) {
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setSupportUidAndTokenCookie(true)
                .setTitle(StringUtils2.getString(com.belvelio.sasa.watch.R.string.me_txt_customer_service))
                .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=6"));
    }

    private void onFollowingClick(View view) {
        InnerWebViewActivity.launch(getActivity(), WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.title_text_following))
                .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/follow?login_user_id=" +
                        UserCookies.getUserInfo().getUserId())));
    }

    private void onFollowerClick(View view) {
        InnerWebViewActivity.launch(getActivity(), WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.title_text_follower))
                .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/fans?login_user_id=" +
                        UserCookies.getUserInfo().getUserId())));
    }

    private void onSubscribersClick(View view) {
        InnerWebViewActivity.launch(getActivity(), WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.title_text_subscribers))
                .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/subscribers?login_user_id=" +
                        UserCookies.getUserInfo().getUserId())));
    }

    private void onMessageClick(View view) {
        // The read request is sent before the page opens, and its response is ignored. The badge
        // only changes after the next unread-count load.
        viewModel.markNoticesRead();
        // The notices page gets a right-side clear action, and its query ends with "&noticeTab=1".
        InnerWebViewActivity.launch(getActivity(), WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.watch_notifications))
                .setMenuTypeOnclick(3)
                .setType(3)
                .setRightTitle(StringUtils2.getString(R.string.podvast_text_rigtitle_clear))
                .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/notice?login_user_id=" +
                        UserCookies.getUserInfo().getUserId() + "&noticeTab=" + 1)));
    }

    private void onSettingClick(View view) {
        PodCastSettingActivity.start(getActivity());
    }

    private void onNameClick(View view) {
        PodCastMyProfileActivity.start(getActivity(), profile);
    }

    private void onSignClick(View view) {
        PodCastMyProfileActivity.start(getActivity(), profile);
    }

    private void onAvatarClick(View view) {
        PodCastMyProfileActivity.start(getActivity(), profile);
    }

    private void onHeadArrowClick(View view) {
        PodCastMyProfileActivity.start(getActivity(), profile);
    }

    private void onCreativeCenterClick(View view) {
        SelectSourceDialog.show(getActivity(), 0);
    }

    private void onCreationsClick(View view) {
        PodCastMyCreationsListActivity.start(getActivity(), 0);
    }

    private void onDownloadClick(View view) {
        PodCastDownloadActivity.start(context);
    }

    /**
     * The lookup is asynchronous, and its result list goes to updateErrorIcon.
     */
    private void queryErrorIndicator() {
        PodCastWorkManager.getInstance().findByState((workList) -> updateErrorIcon(workList));
    }

    private void updateErrorIcon(List workList) {
        // Any non-empty list shows the icon. A null or empty list hides it.
        if (workList != null && workList.size() > 0) {
            errorIcon.setVisibility(View.VISIBLE);
        } else {
            errorIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is drawn before the first profile arrives. Follower and following counts are parsed
     * with Integer.parseInt directly, so they must be numeric strings. Subscribers are checked
     * with isNumeric first, so a value like "" is shown as formatCount(0).
     */
    private void updateProfileViews() {
        if (profile == null) return;
        /*头像*/
        if (!StringUtils2.isEmpty(profile.getAvatarId()) && !"0".equals(profile.getAvatarId())) {
            ImageUtils.loadAvatar(avatarView, UserCookies.getUserInfo().getUserId(), profile.getAvatarId());
        } else {
            avatarView.setImageResource(R.drawable.common_icon_default_avatar);
        }
        //用户姓名
        nameView.setText(profile.getName());
        //用户签名
        signView.setText(profile.getDescription());
        //粉丝数
        followerView.setText(StringUtils2.formatCount(Integer.parseInt(profile.getFollowsCount())));
        //关注
        followingView.setText(StringUtils2.formatCount(Integer.parseInt(profile.getFollowCount())));
        //订阅者
        subscribersView.setText(StringUtils2.formatCount(StringUtils2.isNumeric(profile.getSubscribers()) ? Integer.parseInt(profile.getSubscribers()) : 0));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Profile and count observers are bound to this fragment's lifecycle, so they stop with
        // it.
        viewModel.getProfileLiveData().observe(this, this::onProfileLoaded);
        viewModel.getCountLiveData().observe(this, this::onUnreadCountChanged);
        LiveBus.getInstance().with("podCast_user_modify_info_success", PodCastProfileBean.class)
                .observe(this, (profileBean) -> onProfileUpdated(profileBean));
        // The observer is created only once, so repeated observeViewModel calls keep one instance
        // that onDestroy can remove.
        if (followNoticeObserver == null) {
            followNoticeObserver = b -> onRefreshSignal(b);
        }
        // The Boolean payload is ignored. The badge is redrawn from ModuleUnReadCountManager's
        // podcast count, passing true as the second argument, while onUnreadCountChanged passes
        // false.
        LiveBus.getInstance().with(LiveBusKey.UPDATE_FENDANO_MODULE_UNREAD_COUNT, Boolean.class)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        onUnreadChanged((Boolean) o);
                    }

                    public void onUnreadChanged(Boolean aBoolean) {
                        numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getPodCastUnReadCount(), true);
                    }
                });
        // Unlike the lifecycle-bound observers, this one keeps receiving while the fragment is
        // paused, until onDestroy removes it.
        LiveBus.getInstance().with("follow_notice", Boolean.class).observeForever(followNoticeObserver);
        LiveBus.getInstance().with("podcast_push_key_down_status", Pair.class).observe(this, this::onPushStatusChanged);
    }

    private void onProfileLoaded(PodCastProfileBean bean) {
        // A null profile is ignored, so the previous values stay on screen.
        if (bean != null) {
            profile = bean;
            // Any status other than "1" opens the lock dialog. The views are still filled in
            // behind it.
            if (!"1".equals(profile.getUserStatus())) {
                showLockDialog();
            }
            updateProfileViews();
        }
    }

    private void onUnreadCountChanged(Integer count) {
        numberLayout.updateDisplay(count, false);
        // The count is re-published on the key PodCastMainActivity observes for its profile-tab
        // dot.
        LiveBus.getInstance().post("podCast_notification_number", count);
    }

    private void onProfileUpdated(PodCastProfileBean bean) {
        if (bean != null) {
            profile = bean;
            updateProfileViews();
        }
    }

    private void onRefreshSignal(Boolean aBoolean) {
        // The Boolean value is ignored. Any signal reloads the profile from the server.
        viewModel.loadProfile();
    }

    private void onPushStatusChanged(Pair pair) {
        // The cast requires pair.first to hold an Integer. Only a value of 3 leads to a new
        // error-state query.
        int weight = (int) pair.first;
        if (weight == 3) { //下载错误
            queryErrorIndicator();
        }
    }


    private void showLockDialog() {
        // Both buttons finish the hosting activity, so a locked user cannot stay on this screen.
        DialogHelper.showDialog(getActivity(),
                R.drawable.watch_icon_dialog_alert,
                "",
                StringUtils2.getString(R.string.podcast_locking_hints_desc),
                StringUtils2.getString(R.string.watch_setting_continue),
                StringUtils2.getString(R.string.cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        activity.finish();
                    }
                });
    }

    private void showGuide() {
        // The fixed label with a show count of 1 means NewbieGuide displays this highlight of the
        // creative-centre icon only once.
        hubert.guide.NewbieGuide.with(this)
                .setLabel("Guide-PodCastProfileFragment")
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(hubert.guide.model.GuidePage.newInstance()
                        .addHighLight(creativeCenterIcon, HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.view_guide_podcast_profile, new int[]{R.id.guideConfirmTv})
                        .setEverywhereCancelable(false)).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal, the observeForever registration would keep referring to the
        // destroyed fragment.
        if (followNoticeObserver != null) {
            LiveBus.getInstance().with("follow_notice", Boolean.class).removeObserver(followNoticeObserver);
        }
    }
}
