/*
 * Shows the user's watch profile (avatar, name, signature, follow and subscription counts) with
 * entry points to the other watch screens. Profile data comes from ProfileViewModel.loadProfile,
 * which runs on setup, whenever the page becomes visible, and after a follow-change bus event.
 * Each result goes through onProfileChanged, which stores it, copies name and image into
 * UserCookies, checks the account status and redraws via updateUi. Kids guide mode and config
 * flags hide parts of the page once, during initViews. A works list is observed separately to
 * toggle an indicator, and age ranges from the view model open a bottom selection dialog.
 */
package com.belvelio.sasa.watch.business.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.WatchKidsGuideSelectAgeAdapter;
import com.belvelio.sasa.watch.business.bean.AgeRangeInfoBean;
import com.belvelio.sasa.watch.business.bean.ProfileBean;
import com.belvelio.sasa.watch.business.profile.albums.MyAlbumsActivity;
import com.belvelio.sasa.watch.business.profile.download.MyDownLoadActivity;
import com.belvelio.sasa.watch.business.profile.edit.MyProfileActivity;
import com.belvelio.sasa.watch.business.profile.history.MyHistoryActivity;
import com.belvelio.sasa.watch.business.profile.history.WatchPayHistoryActivity;
import com.belvelio.sasa.watch.business.profile.notification.NotificationTabActivity;
import com.belvelio.sasa.watch.business.profile.setting.WatchSettingActivity;
import com.belvelio.sasa.watch.business.profile.works.MyWorkActivity;
import com.belvelio.sasa.watch.business.profile.works.UploadListActivity;
import com.belvelio.sasa.watch.util.ShootOrLiveLauncher;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;

import java.util.List;

public class ProfileFragment extends BaseWatchFragment<ProfileViewModel> {
    private NumberLayout numberLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView signView;
    private TextView followingView;
    private TextView followersView;
    private TextView subscribesView;
    private ImageView kidsGuideView;
    /**
     * Recreated each time the age dialog is shown.
     */
    private WatchKidsGuideSelectAgeAdapter watchKidsGuideSelectAgeAdapter;
    /**
     * Latest profile from the view model or from the modify-info bus event. It is null until one
     * arrives; in that case updateUi does nothing and the edit screen is started with null.
     */
    private ProfileBean profile;
    /**
     * Toggled by updateUploadFailIndicator. It is unset until initViews runs, which that method
     * checks before using it.
     */
    private View uploadFailView;
    private BaseContentHolderView baseContentHolderView;

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_index;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can be reported before the view model is set, hence the null check. Each time
        // the page becomes visible, the profile is reloaded and the works observer is attached.
        if (isVisibleToUser && mViewModel != null) {
            mViewModel.loadProfile();
            observeWorks();
        }
    }

    @Override
    public void initData(Bundle arg) {
        super.initData(arg);
        // Views are bound before loading because onProfileChanged and updateUi write into them.
        initViews();
        mViewModel.loadProfile();

    }

    private void initViews() {
        numberLayout = (NumberLayout) findView(R.id.numberLayout);
        avatarView = findView(R.id.img_user_icon);
        nameView = findView(R.id.tv_user_name);
        signView = findView(R.id.tv_user_sign);
        followingView = findView(R.id.tv_following_count);
        followersView = findView(R.id.tv_follower_count);
        subscribesView = findView(R.id.tv_subscribes_count);
        uploadFailView = findView(R.id.img_upload_fail);
        baseContentHolderView = findView(R.id.baseContentHolderView);

        findView(R.id.img_back).setOnClickListener(view -> onBackClick(view));
        avatarView.setOnClickListener(view -> onAvatarClick(view));
        findView(R.id.img_message).setOnClickListener(view -> onMessageClick(view));
        findView(R.id.img_setting).setOnClickListener(view -> onSettingClick(view));
        findView(R.id.tv_edit_sign).setOnClickListener(view -> onEditSignClick(view));
        // Rapid repeated taps are dropped. Only an accepted tap runs the permission and call
        // checks in onCreativeCenterClick.
        findView(R.id.img_creative_center).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                onCreativeCenterClick();
            }

            @Override
            protected void onRapidClick(View v) {

            }
        });
        findView(R.id.cl_my_creations).setOnClickListener(view -> onMyCreationsClick(view));
        findView(R.id.cl_my_albums).setOnClickListener(view -> onMyAlbumsClick(view));
        findView(R.id.cl_history).setOnClickListener(view -> onHistoryClick(view));
        findView(R.id.cl_my_sub).setOnClickListener(view -> onMySubClick(view));
        findView(R.id.cl_history_pay).setOnClickListener(view -> onPayHistoryClick(view));
        findView(R.id.cl_download).setOnClickListener(view -> onDownloadClick(view));
        findView(R.id.cl_my_upload).setOnClickListener(view -> onMyUploadClick(view));
        findView(R.id.ll_my_follow).setOnClickListener(view -> onMyFollowClick(view));
        findView(R.id.ll_follow_me).setOnClickListener(view -> onFollowMeClick(view));
        findView(R.id.ll_subscribes).setOnClickListener(view -> onSubscribesClick(view));

        LinearLayout customer_service = (LinearLayout) findView(R.id.lly_customer_service);
        // The customer service entry is shown only when AppConfig.enableFriendRequest is set, but
        // its click listener is attached either way.
        if (AppConfig.enableFriendRequest) {
            customer_service.setVisibility(View.VISIBLE);
        } else {
            customer_service.setVisibility(View.GONE);
        }
        customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an in-app web page at the stored "CustomerService" value with "?type=5"
                // appended. The uid and token are sent as cookies.
                InnerWebViewActivity.launch(mContext, WebParamsBuilder.getInstance()
                        .setSupportUidAndTokenCookie(true)
                        .setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                        .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=5"));
            }
        });

        // With vibration disabled in config, setKidsMode(false) hides only the creative-center
        // entries and their dividers.
        if(!AppConfig.enableVibrate){
            setKidsMode(false);
        }

        // When the kids guide is required, the fuller kids layout is applied. It can run after the
        // call above, and it hides everything the false branch hides as well.
        if(KidsGuidePrefs.getInstance().isGuideRequired()){
            setKidsMode(true);
        }

    }

    private static void onAvatarClick(View view) {

    }

    private void onBackClick(View view) {
        mActivity.finish();
    }

    private void onMessageClick(View view) {
        NotificationTabActivity.start(getActivity());
    }

    private void onSettingClick(View view) {
        WatchSettingActivity.start(getActivity());
    }

    /**
     * 编辑我的信息
     * @param view
     */
    private void onEditSignClick(View view) {
        MyProfileActivity.start(getActivity(), profile);
    }

    private void onMyCreationsClick(View view) {
        MyWorkActivity.start(getActivity());
    }

    private void onMyAlbumsClick(View view) {
        MyAlbumsActivity.start(getActivity());
    }

    private void onHistoryClick(View view) {
        MyHistoryActivity.start(getActivity());
    }

    private void onMySubClick(View view) {
        launchActivity(WatchMySubActivity.class);
    }

    private void onPayHistoryClick(View view) {
        WatchPayHistoryActivity.start(getActivity());
    }

    private void onDownloadClick(View view) {
        MyDownLoadActivity.start(getActivity());
    }

    private void onMyUploadClick(View view) {
        launchActivity(UploadListActivity.class);
    }

    /**
     * The three follow entries open the same list screen with empty strings and differ only in the
     * last argument: 0, 1 or 2.
     */
    private void onMyFollowClick(View view) {
        WatchFollowListActivity.start(mActivity, "", "", 0);
    }

    private void onFollowMeClick(View view) {
        WatchFollowListActivity.start(mActivity, "", "", 1);
    }

    private void onSubscribesClick(View view) {
        WatchFollowListActivity.start(mActivity, "", "", 2);
    }

    private void setKidsMode(boolean isKidsGuide) {
        // Kids mode also hides messages, counts, payment history, subscriptions, history,
        // downloads, the user row and signature editing. It shows the no-data layout instead.
        if(isKidsGuide){
            findView(R.id.img_message).setVisibility(View.GONE);
            findView(R.id.numberLayout).setVisibility(View.GONE);
            findView(R.id.cl_history_pay).setVisibility(View.GONE);
            findView(R.id.cl_my_sub).setVisibility(View.GONE);
            findView(R.id.cl_history).setVisibility(View.GONE);
            findView(R.id.cl_download).setVisibility(View.GONE);
            // The age icon is hidden but still gets a throttled listener. The listener asks the
            // view model for age ranges, and the observer on that data opens the dialog.
            kidsGuideView = findView(R.id.watch_icon_kids_guide_select_old);
            kidsGuideView.setVisibility(View.GONE);
            kidsGuideView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onClickAccepted(View v) {
                    mViewModel.loadAgeRanges();
                }

                @Override
                protected void onRapidClick(View v) {

                }
            });
            findView(R.id.ll_users).setVisibility(View.GONE);
            findView(R.id.tv_edit_sign).setVisibility(View.GONE);
            findView(R.id.il_kids_watch_no_data).setVisibility(View.VISIBLE);
        }
        // These hides apply in both modes.
        findView(R.id.tv_creative_center_title).setVisibility(View.GONE);
        findView(R.id.img_creative_center).setVisibility(View.GONE);
        findView(R.id.cl_my_creations).setVisibility(View.GONE);
        findView(R.id.cl_my_albums).setVisibility(View.GONE);
        findView(R.id.cl_my_upload).setVisibility(View.GONE);
        findView(R.id.line3).setVisibility(View.GONE);
        findView(R.id.line1).setVisibility(View.GONE);
        findView(R.id.line_view).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaching on every resume does not stack observers; see workObserver.
        observeWorks();
    }

    private void updateUi() {
        // A null profile leaves the views as they are.
        if (profile == null) {
            return;
        }
        // An empty image or the literal "0" falls back to the default avatar drawable.
        if (StringUtils2.isEmpty(profile.getImage()) || "0".equals(profile.getImage())) {
            avatarView.setImageResource(R.drawable.common_icon_default_avatar);
        } else {
            ImageUtils.loadAvatar(avatarView, profile.getUserId(), profile.getImage());
        }

        nameView.setText(profile.getUserName());
        signView.setText(profile.getSign());
        // Counts go through StringUtils2.formatCount before they are displayed.
        followersView.setText(StringUtils2.formatCount(profile.getFollowsMe()));
        followingView.setText(StringUtils2.formatCount(profile.getFollows()));
        subscribesView.setText(StringUtils2.formatCount(profile.getSubscribeCount()));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据加载与观察
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        mViewModel.getProfileData()
                .observe(this, profileBean -> {
                    onProfileChanged(profileBean);
                });

        // Profile edits from another screen arrive here and redraw directly. This path skips the
        // cookie sync and status checks of onProfileChanged.
        LiveBus.getInstance().with("watch_user_modify_info_success", ProfileBean.class)
                .observeEvent(this, profileBean -> {
                    onProfileUpdated(profileBean);
                });

        // Unread-count listeners are registered only outside kids guide mode, where the number
        // layout stays visible.
        if(!KidsGuidePrefs.getInstance().isGuideRequired()){
            LiveBus.getInstance().with("watch_notification_number", Integer.class)
                    .observeEvent(this, integer -> {
                        onUnreadCountChanged(integer);
                    });

            LiveBus.getInstance().with(LiveBusKey.UPDATE_FENDANO_MODULE_UNREAD_COUNT, Boolean.class)
                    .observeEvent(this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean aBoolean) {
                            // The Boolean payload is ignored. The count is read from
                            // ModuleUnReadCountManager each time.
                            numberLayout.updateDisplay(ModuleUnReadCountManager.getInstance().getWatchUnReadCount(), true);
                        }
                    });
        }

        // The payload is ignored. Any follow change reloads the whole profile so the counts
        // refresh.
        LiveBus.getInstance().with("watch_follow_update", Integer.class)
                .observeEvent(this, integer -> {
                    onFollowUpdated(integer);
                });

        mViewModel.getAgeRangeData().observe(this,ageRangeInfoBeans -> {
            onAgeRangesLoaded(ageRangeInfoBeans);
        });


    }

    private void onProfileChanged(ProfileBean profileBean) {
        if (profileBean != null) {
            profile = profileBean;
            // Name and image are copied into UserCookies so other code reading the user info sees
            // the latest values.
            UserCookies.getUserInfo().setWatchNickName(profile.getUserName());
            UserCookies.getUserInfo().setWatchImage(profile.getImage());
            // This post feeds the "watch_notification_number" observer registered above, which
            // updates the number layout when not in kids guide mode.
            LiveBus.getInstance().post("watch_notification_number", profile.getRead());
            updateUi();
            // Status 1 shows the server message, or a default string when that message is empty,
            // and then closes the hosting activity.
            if (profileBean.getUserStatus() == 1) {
                //被封号
                if (StringUtils2.isNotEmpty(profileBean.getUserStatusMessage())) {
                    ToastUtil.showCustomToastText(profileBean.getUserStatusMessage());
                } else {
                    ToastUtil.showCustomToastRes(R.string.podcast_locking_hints_desc);
                }

                mActivity.finish();
            } else if (profileBean.getUserStatus() == 2) {
                findView(R.id.scroll_view).setVisibility(View.GONE);
                baseContentHolderView.setVisibility(View.VISIBLE);
                baseContentHolderView.setDesByString(profileBean.getUserStatusMessage());
                baseContentHolderView.setImgByResId(R.drawable.post_icon_block_network);
                findView(R.id.img_setting).setOnClickListener(null);
            }
        }
    }

    private void onProfileUpdated(ProfileBean profileBean) {
        if (profileBean != null) {
            profile = profileBean;
            updateUi();
        }
    }

    private void onUnreadCountChanged(Integer integer) {
        numberLayout.updateDisplay(integer, true);
    }

    private void onFollowUpdated(Integer integer) {
        mViewModel.loadProfile();
    }

    private void onAgeRangesLoaded(List<AgeRangeInfoBean> ageRangeInfoBeans){
        showAgeSelectDialog(ageRangeInfoBeans);
    }


    private void onCreativeCenterClick(){
        // Permissions are checked before the call state, so a missing permission shows its toast
        // even during a call.
        if (RtcCallHelper.checkAllPermissions(getActivity())) {
            if (!StatusBarUtil.isNotInCall()) {
                ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
            } else {
                ShootOrLiveLauncher.startShootOrLive(mActivity);
            }
        } else {
            ToastUtil.showCustomToastRes(R.string.permission_not_granted);
        }
    }

    private void observeWorks() {
        // Called from onResume and setUserVisibleHint, either of which can run before the view
        // model or its works LiveData exist.
        if (mViewModel == null) return;
        MutableLiveData<List<CreateWorkBean>> workData = mViewModel.getCreateWorkData();
        if (workData == null) return;
        workData.observe(this, workObserver);
    }

    /**
     * A single shared instance. LiveData ignores an observe call that repeats an observer already
     * registered with the same owner, so repeated observeWorks calls never add duplicates.
     */
    private Observer<List<CreateWorkBean>> workObserver = list -> updateUploadFailIndicator(list);

    private void updateUploadFailIndicator(List<CreateWorkBean> list) {
        if (uploadFailView == null) return;
        if (list != null && list.size() > 0) {
            // The indicator shows as soon as any non-null work has state 3; for states 1, 3, 2 the
            // loop stops at the second item. Otherwise, including for a null or empty list, it is
            // made invisible and keeps its layout space.
            for (int i = 0; i < list.size(); i++) {
                CreateWorkBean work = list.get(i);
                if (work != null && work.getState() == 3) {
                    uploadFailView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            uploadFailView.setVisibility(View.INVISIBLE);
        } else {
            uploadFailView.setVisibility(View.INVISIBLE);
        }
    }

    private void showAgeSelectDialog(List<AgeRangeInfoBean> ageRangeInfoBeans) {
        Dialog dialog = new BottomDialogBuilder(mContext)
                .setTheme(R.style.AudioDialogStyle)
                .setLayoutRes(R.layout.activity_kids_guide_select_age)
                .setWidth(-1)
                .showDialog();
        TextView cancel = dialog.findViewById(R.id.watch_kids_guide_select_age_cancel);
        // Cancel only dismisses the dialog.
        cancel.setOnClickListener(v -> dismissDialog(dialog, v));

        RecyclerView recyclerView = dialog.findViewById(R.id.watch_kids_guide_select_age_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        watchKidsGuideSelectAgeAdapter = new WatchKidsGuideSelectAgeAdapter(R.layout.item_kids_guide_select_age);
        watchKidsGuideSelectAgeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping an age only dismisses the dialog. No choice is stored or sent anywhere.
                dialog.dismiss();
            }
        });

        // The items are added before the adapter is attached to the list.
        watchKidsGuideSelectAgeAdapter.addData(ageRangeInfoBeans);
        recyclerView.setAdapter(watchKidsGuideSelectAgeAdapter);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
