/*
 * Shows the signed-in user's account settings as three tap lists (contact and security rows,
 * devices, account deletion) plus a Google row and a Facebook row, all filled from the user info
 * cached in UserCookies. onResume redraws from that cache at once and asks MyProfileViewModel for
 * fresh profile data and linked OAuth accounts; the LiveData observers redraw the rows when those
 * results arrive. A tap on a list row is routed by its ItemData id to another screen or to a
 * view-model call. A tap on an unlinked platform row starts an OAuth login, and the picked account
 * is passed to bindOauthAccount. LiveBus events from mobile or email changes trigger a profile
 * refetch.
 */
package com.belvelio.sasa.main.business.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.base.PlatformCallback;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemClickListener;
import com.belvelio.sasa.common.view.ItemData;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.MyListLayout;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.bind.BindEmailActivity;
import com.belvelio.sasa.main.business.user.bind.BindMobileActivity;
import com.belvelio.sasa.main.business.user.bind.BindThirdActivity;
import com.belvelio.sasa.main.business.user.devices.DevicesActivity;
import com.belvelio.sasa.main.business.user.password.PasswordForgetPhoneActivity;
import com.belvelio.sasa.main.business.user.password.PasswordResetActivity;
import com.belvelio.sasa.main.business.user.password.VerifyPhoneNumberActivity;
import com.belvelio.sasa.main.business.user.profile.MyProfileViewModel;
import com.belvelio.sasa.main.business.user.profile.VerifyPasswordBean;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends AbsLifecycleActivity<MyProfileViewModel> {

    /**
     * Created in initViews; refreshAccountInfo treats a null accountListLayout as "views not built
     * yet" and does nothing.
     */
    MyListLayout accountListLayout, deviceListLayout, deleteAccountLayout;
    /**
     * The first ItemData constructor argument is the id that the shared click listener in
     * initViews switches on (1 to 8).
     */
    ItemData userNumberItem, mobileItem, passwordItem, emailItem, lockItem, devicesItem, oauthItem, deleteItem;
    private ItemLayout facebookItem, googleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_account);
        initViews();
        initPlatformLogin();

        // Draws both rows in the unlinked state before any server data arrives. Type 1 is Google
        // and type 2 is Facebook, the same pairing bindPlatforms uses.
        bindLinkItem(2, facebookItem, null);
        bindLinkItem(1, googleItem, null);

        // observeEvent is tied to this activity's lifecycle; a true value only starts a refetch,
        // and the user-info observer then redraws the rows.
        LiveBus.getInstance().with(LiveBusKey.USER_MODIFY_MOBILE_SUCCESS, Boolean.class)
                .observeEvent(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean isSuccess) {
                        if (isSuccess) {
                            refreshProfile();
                        }
                    }
                });
        LiveBus.getInstance().with(LiveBusKey.USER_MODIFY_EMAIL_SUCCESS, Boolean.class)
                .observeEvent(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean isSuccess) {
                        if (isSuccess) {
                            refreshProfile();
                        }
                    }
                });
    }

    /**
     * Returns nothing; the result comes back through getUserInfoLiveData, whose observer calls
     * refreshAccountInfo.
     */
    public void refreshProfile() {
        viewModel.fetchInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values are shown first so the rows are never blank, then both fetches run. This
        // also happens each time the user returns from a bind or unlink screen.
        refreshAccountInfo();
        refreshProfile();
        viewModel.fetchOauthAccounts();
    }

    /**
     * Every value is read from UserCookies.getUserInfo(), not from a LiveData payload, so this
     * shows whatever the cache holds at call time.
     */
    public void refreshAccountInfo() {
        if (null != accountListLayout) {
            userNumberItem.setValue(UserCookies.getUserInfo().getUserNumber());
            mobileItem.setValue(UserCookies.getUserInfo().getMobile());
            // Email state 3 shows the address as plain text, state 2 wraps it in a font tag
            // rendered by Html.fromHtml so it is drawn in that colour, and any other state shows
            // an empty value.
            if (UserCookies.getUserInfo().getEmailState() == 3) {
                emailItem.setValue(UserCookies.getUserInfo().getEmail());
            } else if (UserCookies.getUserInfo().getEmailState() == 2) {
                String unverfied = "<font color=\'#EBB304\'>" + UserCookies.getUserInfo().getEmail() + "</font>";
                emailItem.setValue(Html.fromHtml(unverfied));
            } else {
                emailItem.setValue("");
            }
            // With no OAuth uid the row reads "unbound"; otherwise it prefers the OAuth name and
            // falls back to the account user name when that name is empty.
            if (TextUtils.isEmpty(UserCookies.getUserInfo().getOauthUid())) {
                oauthItem.setValue("unbound");
            } else {
                if (!TextUtils.isEmpty(UserCookies.getUserInfo().getOauthName())) {
                    oauthItem.setValue(UserCookies.getUserInfo().getOauthName());
                } else {
                    oauthItem.setValue(UserCookies.getUserInfo().getUserName());
                }
            }
            // Changing the ItemData values alone does not redraw the list; refresh makes the new
            // values visible.
            accountListLayout.refresh();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        //个人信息
        viewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(@Nullable UserInfo userInfo) {
                // The payload is only used as a non-null signal; the actual values come from the
                // cache inside refreshAccountInfo.
                if (userInfo != null) {
                    refreshAccountInfo();
                }
            }
        });

        viewModel.getPlatformsLiveData().observe(this, platformBeanList -> {
            bindPlatforms(platformBeanList);
        });

        viewModel.getPlatformLiveData().observe(this, platformBean -> {
            bindPlatform(platformBean);
        });

        viewModel.getVerifyPasswordLiveData().observe(this, verifyPasswordBean -> {
            handleVerifyPassword(verifyPasswordBean);
        });
    }

    /**
     * Scans the whole list and keeps the last entry of each type; a type not found stays null,
     * which redraws that row as unlinked. Example: a list holding one type-1 entry marks Google
     * linked and resets Facebook; an empty list resets both rows.
     */
    private void bindPlatforms(List<PlatformBean> platformBeanList) {
        PlatformBean googlePlatform = null;
        PlatformBean facebookPlatform = null;
        for (int i = 0; i < platformBeanList.size(); i++) {
            if (1 == platformBeanList.get(i).getType()) {
                googlePlatform = platformBeanList.get(i);
            } else if (2 == platformBeanList.get(i).getType()) {
                facebookPlatform = platformBeanList.get(i);
            }
        }
        bindLinkItem(1, googleItem, googlePlatform);
        bindLinkItem(2, facebookItem, facebookPlatform);
    }

    /**
     * Single result of a bind call: only the matching row is updated, and types other than 1 and 2
     * are ignored.
     */
    private void bindPlatform(PlatformBean bean) {
        if (1 == bean.getType()) {
            bindLinkItem(1, googleItem, bean);
        } else if (2 == bean.getType()) {
            bindLinkItem(2, facebookItem, bean);
        }
    }

    /**
     * setPassword of 1 posts the forgot-password event and opens the reset screen. Any other value
     * shows a dialog, and which dialog depends on whether a mobile number is cached.
     */
    private void handleVerifyPassword(VerifyPasswordBean verifyPasswordBean) {
        if (verifyPasswordBean.getSetPassword() == 1) {
            postLiveBusEvent(LiveBusKey.USER_FORGET_PASSWORD_SUCCESS);
            openActivity(PasswordResetActivity.class);
        } else {
            // With no mobile number, confirming opens PasswordForgetPhoneActivity with argument 4.
            // The mobile row uses the same entry point when no number is stored.
            if (StringUtils2.isEmpty(UserCookies.getUserInfo().getMobile())) {
                //需要去验证手机号
                DialogHelper.showDialog(hostContext, 0,
                        StringUtils2.getString(R.string.text_verify_mobile_number),
                        StringUtils2.getString(R.string.text_verify_mobile_number_content),
                        StringUtils2.getString(R.string.text_verify_now),
                        StringUtils2.getString(R.string.common_ctrl_cancel),
                        new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                PasswordForgetPhoneActivity.start(context, 4);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                // With a mobile number, confirming opens VerifyPhoneNumberActivity; cancelling
                // either dialog does nothing.
                DialogHelper.showDialog(this, 0, "", StringUtils2.getString(R.string.me_tip_set_paw), StringUtils2.getString(R.string.me_tip_go_set_paw),
                        StringUtils2.getString(R.string.me_tip_no_set_paw), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                VerifyPhoneNumberActivity.start(context, false);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    /**
     * Must run before refreshAccountInfo can do anything, since it creates the layouts and the
     * ItemData objects that method fills in.
     */
    public void initViews() {
        setTitle(StringUtils2.getString(R.string.common_ctrl_account));
        facebookItem = findViewById(R.id.linkFacebookIL);
        googleItem = findViewById(R.id.linkGoogleIL);
        userNumberItem = new ItemData(1, StringUtils2.getString(R.string.me_txt_fendano_id), 0, null);
        mobileItem = new ItemData(2, StringUtils2.getString(R.string.me_txt_mobile), 0, null);
        passwordItem = new ItemData(3, StringUtils2.getString(R.string.me_txt_reset_password), 0, null);
        emailItem = new ItemData(4, StringUtils2.getString(R.string.me_txt_link_email), 0, null);
        lockItem = new ItemData(5, StringUtils2.getString(R.string.app_lock_pm_lock), 0, null);
        devicesItem = new ItemData(6, StringUtils2.getString(R.string.me_txt_bind_device), 0, null);
        oauthItem = new ItemData(7, StringUtils2.getString(R.string.otp_link_account), 0, null);
        deleteItem = new ItemData(8, StringUtils2.getString(R.string.del_account), 0, null);

        // One listener is shared by all three lists; data is the ItemData id, so ids must stay
        // unique across the lists.
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int data, int position) {
                if (data == 1) {
                    //user number
                    return;
                } else if (data == 2) {
                    //mobile
                    //打开绑定手机的activity
                    //判断是否绑定过手机
                    if (StringUtils2.isNotEmpty(UserCookies.getUserInfo().getMobile())) {
                        // A stored number leads to BindMobileActivity; otherwise the user goes
                        // through the phone flow with argument 4.
                        openActivity(BindMobileActivity.class);
                    } else {
                        PasswordForgetPhoneActivity.start(context, 4);
                    }
                } else if (data == 3) {
                    //重置密码
                    //（1）判断用户是否设置密码
                    viewModel.fetchPassword();
                } else if (data == 4) {
                    //绑定邮件
                    openActivity(BindEmailActivity.class);
                } else if (data == 5) {
                    RouteNavigator.toAppLockSetting();
                } else if (data == 6) {
                    //DevicesActivity
                    openActivity(DevicesActivity.class);
                } else if (data == 7) {
                    //link with facebook,google,twitter
                    if (TextUtils.isEmpty(UserCookies.getUserInfo().getOauthUid())) {
                        // Row 7 switches screens on the cached OAuth uid: empty opens the link
                        // screen, non-empty opens the unlink screen.
                        openActivity(AccountLinkActivity.class);
                    } else {
                        openActivity(AccountUnLinkActivity.class);
                    }
                } else if (data == 8) {
                    //delete acount
                    RouteNavigator.toDeleteAccountMain();
                }
            }
        };

        // The order added here is the order shown: mobile, email, linked account, password, app
        // lock.
        List<ItemData> bindData = new ArrayList<>();
        bindData.add(mobileItem);
        bindData.add(emailItem);
        bindData.add(oauthItem);
        bindData.add(passwordItem);
        bindData.add(lockItem);
        userNumberItem.setClickable(false);

        List<ItemData> bindData2 = new ArrayList<>();
        bindData2.add(devicesItem);

        accountListLayout = findViewById(R.id.myListLayout);
        accountListLayout.setHasIcon(false);
        accountListLayout.setData(bindData, itemClickListener);

        deviceListLayout = findViewById(R.id.myListLayout2);
        deviceListLayout.setHasIcon(false);
        deviceListLayout.setData(bindData2, itemClickListener);

        List<ItemData> bindData3 = new ArrayList<>();
        bindData3.add(deleteItem);

        deleteAccountLayout = findViewById(R.id.myListLayoutDelAccount);
        deleteAccountLayout.setHasIcon(false);
        deleteAccountLayout.setData(bindData3, itemClickListener);
    }

    private void initPlatformLogin() {
        // onSelected shows loading through the view-model. Each of the other three callbacks hides
        // it, and onPlatformPicked also sends the account to bindOauthAccount, whose result
        // returns via getPlatformLiveData to bindPlatform.
        setPlatformCallback(new PlatformCallback() {

            @Override
            public void onSelected(int type) {
                viewModel.getLoadingLiveData().postValue(true);
            }

            @Override
            public void onPlatformPicked(PlatformBean platformBean) {
                DialogHelper.hideLoading();

                viewModel.bindOauthAccount(platformBean);
            }

            @Override
            public void onTextChanged(String error) {
                DialogHelper.hideLoading();
            }

            @Override
            public void onReset() {
                DialogHelper.hideLoading();
            }
        });
    }

    /**
     * Linked rows get dark text, the auth user name or a default label, and a click that opens
     * BindThirdActivity. Unlinked rows get light text and a click that starts OAuth for linkType.
     * The listener is replaced on every call, so a click always acts on the latest state.
     */
    private void bindLinkItem(final int linkType, ItemLayout itemLayout, final PlatformBean bean) {
        if (null != bean) {
            itemLayout.labelView.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
            itemLayout.valueView.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
            itemLayout.valueView.setText(StringUtils2.isNotEmpty(bean.getAuthUserName()) ? bean.getAuthUserName() : StringUtils2.getString(R.string.me_account_link_defalut_account));
            itemLayout.setOnClickListener(view -> onLinkedPlatformClick(bean, view));
        } else {
            itemLayout.labelView.setTextColor(getResources().getColor(R.color.text_color_gray_light));
            itemLayout.valueView.setTextColor(getResources().getColor(R.color.text_color_gray_light));
            itemLayout.valueView.setText(StringUtils2.getString(R.string.me_account_link_defalut_value));
            itemLayout.setOnClickListener(view -> onUnlinkedPlatformClick(linkType, view));
        }
    }

    private void onLinkedPlatformClick(PlatformBean bean, View view) {
        Intent intent = new Intent(context, BindThirdActivity.class);
        // BindThirdActivity reads the bean back under the key "bean".
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    private void onUnlinkedPlatformClick(int linkType, View view) {
        // Only the type is used; the chosen account comes back through the platform callback set
        // in initPlatformLogin.
        startOauthLogin(linkType);
    }
}
