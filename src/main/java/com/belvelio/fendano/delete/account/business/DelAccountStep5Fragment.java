/*
 * Final deletion step. Confirm asks the view model to finalize. When the status LiveData reports
 * 105, the fragment finishes every activity, logs the user out, clears local stores and routes to
 * the deletion start screen. Cancel returns to main discovery instead.
 */
package com.belvelio.fendano.delete.account.business;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.state.GlobalState;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountFragment;

/**
 * 注销预告
 */
public class DelAccountStep5Fragment extends BaseDeleteAccountFragment<DeleteAccountViewModel> {

    private TextView confirmTv;
    private TextView cancelTv;

    public static DelAccountStep5Fragment newInstance() {
        DelAccountStep5Fragment fragment = new DelAccountStep5Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_account_step5;
    }

    @Override
    public void initView() {
        confirmTv = (TextView) findView(R.id.confirmTv);
        cancelTv = (TextView) findView(R.id.cancelTv);
        confirmTv.setOnClickListener(this::onConfirmClick);
        cancelTv.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Only requests confirmation. All teardown waits for status 105 in the observer in
     * initViewModel.
     */
    private void onConfirmClick(View view) {
        viewModel.finalConfirm();
    }

    private static void onCancelClick(View view) {
        RouteNavigator.toMainDiscovery();
    }

    @Override
    public void initData() {
    }

    /**
     * Clears the session in a fixed order. The notification cancel is wrapped in its own try, so a
     * failure there does not stop the rest of the teardown.
     */
    private void logoutAndClearData(){
        GlobalState.currentId = -1;
        //注销时，取消通知栏所有通知
        try {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both bus events are posted before any store is cleared or the connection is reset.
        LiveBus.get().post(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, true);
        LiveBus.get().post("watch_live_end", 1);
        // The logout packet goes out before the user cookies are logged out (it needs the user
        // id), and the connection is closed only after the preference stores are cleared.
        PacketSender.sendUserIdPacket();
        UserCookies.logout();
        PaySharedPrefs.getInstance().setValue("");

        DiscoveryPrefs.getInstance().clear();
        PacketSender.resetConnection();
        WalletSp.getInstance().clearServiceCountry();
        RemitPrefs.getInstance().clearToken();
        RemitPrefs.getInstance().clearSession();

        // User info is reset last, after every preference store and the connection.
        UserCookies.resetUserInfo();

    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        viewModel.getSizeLiveData().observe(this, status -> {
            // Legacy mode is set, and all activities are finished and the stack cleared, before
            // logout. The start-delete-account route opens only after the data is cleared.
            if (status == 105) {
                AppConfig.enableLegacyMode = true;
                ActivityStack.getInstance().finishAll();
                ActivityStack.getInstance().clear();
                logoutAndClearData();
                RouteNavigator.toMainStartDeleteAccount();
            }
        });
    }
}
