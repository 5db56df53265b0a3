/*
 * Shows the signed-in user's profile header, a menu of account and settings entries and wallet
 * access-tier controls, and handles logout. On init it finds the views, builds the menu rows and
 * asks the view model to fetch user information. onActivityCreated and onResume post the cached
 * UserCookies info to the view model's user LiveData, whose observer fills the header, and a
 * LiveBus event after a successful profile edit starts another fetch. Each menu row carries a
 * MeItem tag whose id picks its destination in handleMenuItem. Logout binds the AV login service,
 * kills the AV process by its stored PID, clears wallet and remittance preferences and relaunches
 * MainActivity.
 */
package com.belvelio.sasa.main.business.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IMomentCheckEmailService;
import com.belvelio.sasa.common.IUpgradeService;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.router.LiveRouter;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.service.AvLoginService;
import com.belvelio.sasa.common.service.ClientConnection;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.GradientUtil;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.PullZoomView;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.TestActivity;
import com.belvelio.sasa.main.business.user.account.AccountActivity;
import com.belvelio.sasa.main.business.user.card.MyCardActivity;
import com.belvelio.sasa.main.business.user.code.MyCodeActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity;
import com.belvelio.sasa.main.business.user.profile.MyProfileViewModel;
import com.belvelio.sasa.main.business.user.profile.V2MyProfileEditActivity;
import com.belvelio.sasa.main.business.user.setting.GeneralSettingActivity;
import com.belvelio.sasa.main.business.user.setting.NotificationSettingActivity;
import com.belvelio.sasa.main.business.user.setting.PrivacySettingActivity;
import com.belvelio.sasa.main.business.user.setting.VersionActivity;

import hubert.guide.model.HighLight;

import java.util.ArrayList;

public class V2MeFragment extends AbsLifecycleFragment<MyProfileViewModel> {

    private PullZoomView pullZoomView;

    //头部栏
    private View headerLayout;

    //内容区域
    private View contentLayout;

    //头部背景图
    private ImageView bgImage;

    //头像
    private CircleImageView logoImage;

    //用户名称
    private TextView userNameText;

    //莎莎号标签
    private TextView userAccountLabel;

    //莎莎号
    private TextView userAccountText;

    //编辑按钮
    private ImageView userEditImage;

    //菜单列表容器
    private LinearLayout itemLayout;

    /**
     * Row view of the contact card entry (id 2), kept so showGuide can highlight it; it is set
     * only once initMenuItems has run.
     */
    private View contactCardItemView;

    //退出登录容器
    private View logOutLayout;

    //假的状态栏背景
    private View fakeStatusBarBg;

    //用户名
    private TextView usernameText;

    /**
     * Underlined link that goes through the same mobile and wallet checks as upgradeLayout before
     * asking for an access upgrade.
     */
    private TextView title03Text;
    /**
     * Shows the access tier name set by updateKycLevel.
     */
    private TextView title01Text;
    /**
     * Opens the limit detail screen after the same checks as title03Text.
     */
    private RelativeLayout upgradeLayout;

    private ImageView kycLevelIcon;

    /**
     * Kept so showActivateDialog can refuse to open a second copy while one is showing.
     */
    private Dialog activateDialog;

    //菜单数据
    private ArrayList<MeItem> menuItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me_index_v2;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        initViews();
        initMenuItems();
        // Starts the fetch; meanwhile the header is filled from cached data by the postValue calls
        // below.
        viewModel.fetchInformation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // postValue hands the cached UserCookies info to the LiveData on the main thread, and
        // onUserInfoChanged binds it, so the header has content before any fetch returns.
        viewModel.getUserInfoLiveData().postValue(UserCookies.getUserInfo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume so changes saved in other screens, such as the profile editor,
        // show when the user comes back.
        viewModel.getUserInfoLiveData().postValue(UserCookies.getUserInfo());
    }

    @Override
    public void onShow() {
        super.onShow();
        // showGuide returns at once after its first run, so later shows cost little.
        showGuide();
    }

    public void initViews() {
        setStatusBarPlaceholder(mActivity, findView(R.id.fake_status_bar));

        logoImage = (CircleImageView) findView(R.id.logoIv);
        userNameText = (TextView) findView(R.id.userNameTv);
        userAccountLabel = (TextView) findView(R.id.userAccountLabel);
        userAccountText = (TextView) findView(R.id.userAccountTv);
        userEditImage = (ImageView) findView(R.id.userEditIv);
        pullZoomView = (PullZoomView) findView(R.id.pullZoomView);
        headerLayout = findView(R.id.headerLL);
        contentLayout = findView(R.id.contentLL);
        bgImage = (ImageView) findView(R.id.bgIv);
        pullZoomView.setPullViews(headerLayout, bgImage, contentLayout);

        itemLayout = (LinearLayout) findView(R.id.itemLL);
        logOutLayout = findView(R.id.logOutLL);
        title03Text = (TextView) findView(R.id.title03Tv);
        // setFlags replaces the whole flag set with underline only, which drops anti-aliasing, so
        // the next line turns it back on.
        title03Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        title03Text.getPaint().setAntiAlias(true);
        title01Text = (TextView) findView(R.id.title01Tv);
        upgradeLayout = (RelativeLayout) findView(R.id.upgradeRl);
        kycLevelIcon = (ImageView) findView(R.id.kycLevelIconIv);
        // Debug builds only: a long press on the avatar opens TestActivity.
        if (BaseApplication.isDebug()) {
            logoImage.setOnLongClickListener(this::onLogoLongClick);
        }

        fakeStatusBarBg = findView(R.id.fake_status_bar_bg);
        // Starts fully transparent and is handed to pullZoomView as its alpha view.
        fakeStatusBarBg.setAlpha(0);
        pullZoomView.setAlphaView(fakeStatusBarBg);

        //用户名
        usernameText = (TextView) findView(R.id.usernameTv);

        title03Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of the gates matters. A user with no mobile number is first sent to
                // the phone screen with argument 4. A wallet whose walletStatus is not 1 then gets
                // the activate dialog. Only after both is the upgrade service looked up by route
                // path and asked to check.
                if (TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                    PasswordForgetPhoneActivity.start(mContext, 4);
                    return;
                }
                // This is the AppConfig in the common.config package, not the imported
                // common.AppConfig; logout sets it to -1, so this gate shows the activate dialog
                // until it is set back to 1.
                if (com.belvelio.sasa.common.config.AppConfig.walletStatus != 1) {
                    showActivateDialog();
                    return;
                }
                IUpgradeService upgradeService = (IUpgradeService) RouteNavigator.getRouter().build("/wallet/gold/access/upgrade").navigation();
                upgradeService.checkUpgrade();
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UserCookies.getUserInfo().getMobile())) {
                    PasswordForgetPhoneActivity.start(mContext, 4);
                    return;
                }
                // Same mobile and wallet gates as title03Text; only the destination differs.
                if (com.belvelio.sasa.common.config.AppConfig.walletStatus != 1) {
                    showActivateDialog();
                    return;
                }

                PaymentNavigator.toLimitDetail();
            }
        });
        // Reads UserCookies, so the tier shows before any fetch completes; bindUserInfo runs it
        // again, still reading UserCookies rather than the bound info.
        updateKycLevel();
    }

    private boolean onLogoLongClick(View v) {
        launchActivity(TestActivity.class);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void updateKycLevel() {
        // Levels 1 to 3 set the bronze, gold and platinum icon and text; any other level leaves
        // both as they were.
        if (UserCookies.getUserInfo().getKycLevel() == 1) {
            kycLevelIcon.setImageResource(R.drawable.icon_user_kyclevel_one_bg);
            title01Text.setText(StringUtils2.getString(R.string.otp_bronze_access));
        } else if (UserCookies.getUserInfo().getKycLevel() == 2) {
            title01Text.setText(StringUtils2.getString(R.string.otp_gold_access));
            kycLevelIcon.setImageResource(R.drawable.icon_user_kyclevel_two_bg);
        } else if (UserCookies.getUserInfo().getKycLevel() == 3) {
            title01Text.setText(StringUtils2.getString(R.string.otp_platinum_access));
            kycLevelIcon.setImageResource(R.drawable.icon_user_kyclevel_three_bg);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Both observers use the fragment as lifecycle owner, so they stop delivering once it is
        // destroyed.
        LiveBus.getInstance().with(LiveBusKey.USER_MODIFY_INFO_SUCCESS, Boolean.class).observeEvent(this, this::onUserInfoModified);
        viewModel.getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    private void onUserInfoModified(Boolean isSuccess) {
        // Only a successful edit triggers a new fetch; a failed one leaves the header as it is.
        if (isSuccess) {
            viewModel.fetchInformation();
        }
    }

    private void onUserInfoChanged(UserInfo userInfo) {
        // A null value is ignored, so the header keeps what it showed before.
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }
    }

    private void bindUserInfo(UserInfo info) {

        userNameText.setText(info.getNickname());
        userAccountLabel.setText(StringUtils2.getString(R.string.me_txt_fendano_id));
        // The account label gets a rounded background in colour 15af9f built in code, with corner
        // value 5.
        userAccountLabel.setBackground(GradientUtil.createRoundedBackground(mContext, "#15af9f", 5));
        userAccountText.setText(info.getUserNumber());
        ImageUtils.loadCachedAvatar(logoImage, info.getUserId(), info.getImage());
        // An empty value and the string "0" both mean no custom background, so the default
        // drawable is used; any other value is loaded with the default as placeholder.
        if (StringUtils2.isEmpty(info.getBgImage()) || "0".equals(info.getBgImage())) {
            bgImage.setImageResource(R.drawable.me_icon_card_edit_bg_default);
        } else {
            ImageUtils.loadImageWithPlaceholder(bgImage, info.getBgImage(), R.drawable.me_icon_card_edit_bg_default);
        }
        // Avatar, background and edit icon all open the same profile editor; the listeners are set
        // again on every bind, which replaces the earlier ones.
        logoImage.setOnClickListener(this::onLogoClick);
        bgImage.setOnClickListener(this::onBgClick);
        userEditImage.setOnClickListener(this::onEditClick);
        // The logout row only becomes visible once user info has been bound.
        logOutLayout.setVisibility(View.VISIBLE);
        logOutLayout.setOnClickListener(this::showLogoutDialog);

        //用户名
        if (!TextUtils.isEmpty(info.getUserName())) {
            // Shown with an "@" prefix only when a user name exists; nothing hides it again if a
            // later bind has none.
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText("@" + info.getUserName());
        }
        updateKycLevel();
    }

    private void onLogoClick(View v) {
        launchActivity(V2MyProfileEditActivity.class);
    }

    private void onBgClick(View v) {
        launchActivity(V2MyProfileEditActivity.class);
    }

    private void onEditClick(View v) {
        launchActivity(V2MyProfileEditActivity.class);
    }

    private void showLogoutDialog(View v) {
        DialogHelper.showDialog(mContext, 0, "", StringUtils2.getString(R.string.me_tip_logout),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.me_txt_log_out),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // Binds the AV login service through the "logout" connection before
                        // killing the AV process by PID.
                        bindAvService();
                        killAvProcess();
                        // Marks the wallet as not active in this process, so the wallet gates on
                        // this screen show the activate dialog until it is set again.
                        com.belvelio.sasa.common.config.AppConfig.walletStatus = -1;
                        WalletSp.getInstance().clearServiceCountry();
                        RemitPrefs.getInstance().clearToken();
                        RemitPrefs.getInstance().clearSession();
                        // Relaunches MainActivity with argument 1 after local state is cleared.
                        MainActivity.launch(mContext, 1);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void initMenuItems() {
        // The order of adds is the display order. The ids are the keys handleMenuItem switches on
        // and are not in sequence: 3 is unused, and 13 and 12 are added only when enableWallet and
        // enableFriendRequest are set.
        menuItems.add(new MeItem(1, R.drawable.me_icon_index_item_code, StringUtils2.getString(R.string.me_txt_my_code)));
        menuItems.add(new MeItem(2, R.drawable.me_icon_index_item_card, StringUtils2.getString(R.string.me_txt_txt_my_contact_card)));
        menuItems.add(new MeItem(4, R.drawable.me_icon_setting_account, StringUtils2.getString(R.string.me_txt_account)));
        menuItems.add(new MeItem(5, R.drawable.me_icon_setting_notification, StringUtils2.getString(R.string.me_txt_notification)));
        menuItems.add(new MeItem(11, R.drawable.me_icon_live_stream, StringUtils2.getString(R.string.me_txt_live_stream_setting)));
        if (AppConfig.enableWallet) {
            menuItems.add(new MeItem(13, R.drawable.me_icon_moment_ad, StringUtils2.getString(R.string.me_txt_moment_ad_center)));
        }
        menuItems.add(new MeItem(6, R.drawable.me_icon_setting_privacy, StringUtils2.getString(R.string.me_txt_privacy)));
        menuItems.add(new MeItem(7, R.drawable.me_icon_setting_general, StringUtils2.getString(R.string.me_txt_general)));
        menuItems.add(new MeItem(9, R.drawable.me_icon_setting_faq, StringUtils2.getString(R.string.me_txt_faq)));
        if (AppConfig.enableFriendRequest) {
            menuItems.add(new MeItem(12, R.drawable.me_icon_setting_customer_service, StringUtils2.getString(R.string.me_txt_customer_service)));
        }
        menuItems.add(new MeItem(10, R.drawable.me_icon_setting_query, StringUtils2.getString(R.string.me_txt_feedback)));
        menuItems.add(new MeItem(8, R.drawable.me_icon_setting_about, StringUtils2.getString(R.string.me_txt_about_fendano)));

        // Clears any old rows before inflating one per entry.
        itemLayout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            MeItem item = menuItems.get(i);
            // Inflated with itemLayout as parent but not attached, so the row gets the container's
            // layout params, then it is added explicitly below.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_me_index_v2_ll_item, itemLayout, false);
            ImageView iconIv = itemView.findViewById(R.id.iconIv);
            TextView titleTv = itemView.findViewById(R.id.titleTv);

            if (item.id == 2) {
                contactCardItemView = itemView;
            }

            iconIv.setImageResource(item.iconRes);
            titleTv.setText(item.title);
            // The MeItem tag lets one click handler serve every row; onMenuItemClick reads it
            // back.
            itemView.setTag(item);
            itemView.setOnClickListener(this::onMenuItemClick);
            itemLayout.addView(itemView);
        }
    }

    private void onMenuItemClick(View v) {
        MeItem item = (MeItem) v.getTag();
        handleMenuItem(item);
    }

    private void handleMenuItem(MeItem item) {
        // An id with no case does nothing, so a new menu entry needs a matching case here.
        switch (item.id) {
            case 1:
                launchActivity(MyCodeActivity.class);
                break;
            case 2:
                MyCardActivity.start(mContext, false);
                break;
            case 4:
                launchActivity(AccountActivity.class);
                break;
            case 5:
                launchActivity(NotificationSettingActivity.class);
                break;
            case 6:
                launchActivity(PrivacySettingActivity.class);
                break;
            case 7:
                launchActivity(GeneralSettingActivity.class);
                break;
            case 8:
                launchActivity(VersionActivity.class);
                break;
            case 9:
                // FAQ loads the media base URL from the imported AppConfig in a web view titled
                // with the FAQ string.
                WebViewActivity.open(mContext, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.me_txt_faq)).setLoadUrl(AppConfig.mediaBaseUrl));
                break;
            case 10:
                FeedBackActivity.openFeedbackOrReport(mContext, 0, "");
                break;
            case 11:
                LiveRouter.openLiveManage();
                break;
            case 12:
                // Customer service loads the URL stored under "CustomerService" with "?type=1"
                // appended, in an inner web view that is given uid and token cookies.
                InnerWebViewActivity.launch(mContext, WebParamsBuilder.getInstance().setSupportUidAndTokenCookie(true).setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                        .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=1"));
                break;
            // Looks up the moment ad service by route path and calls verifyEmail on it with this
            // activity.
            case 13:
                ((IMomentCheckEmailService) RouteNavigator.getRouter().build("/post/moment/ad/check").navigation()).verifyEmail(mActivity, 0, "");
                break;
        }
    }

    /**
     * Plain holder for one menu row: id picks the action, while iconRes and title fill the row.
     */
    static class MeItem {
        public int id;

        public int iconRes;

        public String title;

        public MeItem(int id, int iconRes, String title) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    private void showGuide() {

        // Any non-empty value stored under this key marks the guide as seen and skips it.
        String showed = KeyboardHeightCache.getInstance().getString("Guide-MeFragment001");
        if (StringUtils2.isNotEmpty(showed)) {

            return;
        }

        // The time in seconds is stored before the guide is shown, so it is not shown again even
        // if showing is interrupted; alwaysShow(true) leaves that decision to this check instead
        // of the library's own record.
        KeyboardHeightCache.getInstance().putString("Guide-MeFragment001", TimeUtil.currentSecondsString());
        // setEverywhereCancelable(false) stops a tap outside from closing the guide. Both
        // highlight targets are set in onInit by initViews and initMenuItems, which must run
        // first.
        hubert.guide.NewbieGuide.with(this).setLabel("Guide-MeFragment001").alwaysShow(true).addGuidePage(hubert.guide.model.GuidePage.newInstance()
                .addHighLight(userEditImage, HighLight.Shape.CIRCLE)
                .addHighLight(contactCardItemView, HighLight.Shape.RECTANGLE)
                .setLayoutRes(R.layout.view_guide_me, new int[]{R.id.guideConfirmTv})
                .setEverywhereCancelable(false)).show();
    }

    /**
     * 结束掉音视频进程
     */
    protected void killAvProcess() {
        // Tells LiveBus listeners that the AV process service is stopping, then kills the process
        // whose PID was saved in TrayCache.
        LiveBus.getInstance().post(LiveBusKey.CHAT_IS_STOP_AV_PROCESS_SERVICE, true);
        int killProcess = TrayCache.getInt(getActivity(), AppState.AV_PROCESS_PID_KEY, 0);
        LogUtils.logFormattedWithTag("getCurrentProccess---", "killProcess--------------------" + killProcess);
        // 0, the default when no PID is stored, means there is nothing to kill.
        if (killProcess != 0) {
            Process.killProcess(killProcess);
        }
    }


    /**
     * Whether bindAvService has bound the service; unbindAvService only acts when this is true.
     */
    protected boolean serviceBound = false;
    /**
     * Created in bindAvService on first use and reused after that; set back to null on unbind, so
     * the next bind builds a new one.
     */
    private ServiceConnection serviceConnection = null;
    private V2MeFragment.ServiceMessageHandler messageHandler = new V2MeFragment.ServiceMessageHandler();
    /**
     * Wraps messageHandler so the AV side can send replies back; it is passed into
     * ClientConnection.
     */
    private Messenger messenger = new Messenger(messageHandler);

    /**
     * Receives replies from the AV process; built with Handler's no-argument constructor, it uses
     * the looper of the thread that creates the fragment.
     */
    public class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Reads the "service" string from the reply and logs it; "avUnbind" is matched without
            // regard to case.
            String dataString = bundle.getString("service");
            LogUtils.logFormattedWithTag("jdoe", "来自音视频进程的消息回复：" + dataString);
            if (!TextUtils.isEmpty(dataString) && dataString.equalsIgnoreCase("avUnbind")) {
                Context context = V2MeFragment.this.context;
            }
        }
    }

    protected void bindAvService() {
        // Built once with the "logout" label and the messenger for replies.
        if (serviceConnection == null) {
            serviceConnection = new ClientConnection("logout", messenger);
        }
        if (serviceConnection != null) {
            // BIND_AUTO_CREATE starts the service if it is not running.
            Intent intent = new Intent(getActivity(), AvLoginService.class);
            serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    protected void unbindAvService() {
        // Does nothing unless a connection exists and is marked bound, so a second call is a
        // no-op.
        if (serviceConnection != null && serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            serviceConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here keeps the service connection from outliving the fragment.
        unbindAvService();
    }

    protected Context context;

    private void showActivateDialog() {
        // Returns early while an earlier activate dialog is still on screen.
        if (activateDialog != null && activateDialog.isShowing()) {
            return;
        }
        // Confirming opens the link terms screen; cancelling only closes the dialog.
        activateDialog = DialogHelper.showDialog(getActivity(), R.drawable.pay_nowhitelist, "", StringUtils2.getString(R.string.otp_click_you_should_activate), StringUtils2.getString(R.string.pay_ctrl_activate_now), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                PaymentNavigator.toLinkTermActivity(mActivity);
            }

            @Override
            public void onCancel() {

            }
        });
        activateDialog.show();
    }
}
