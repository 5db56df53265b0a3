/*
 * Offers four start actions: start a live broadcast, post a moment, open a TV web page, and start
 * a web live session. Live, moment and web live send visitors (KYC value "0") to login through
 * LiveBus, while the TV page opens for everyone. Starting a live first checks RTC permissions. If
 * the stored welcome switch is on, the view model reloads a state value, and its observer saves
 * the new switch and then runs the mute check. Otherwise the mute check runs at once. The server's
 * mute check answer then decides whether live starts or a message toast appears.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.LiveStartLiveWebService;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;

public class ExploreLivePublishActivity extends AbsLifecycleActivity<DiscoveryViewModel> {
    private ConstraintLayout watchItem;
    private ConstraintLayout momentItem;
    private ConstraintLayout tvItem;
    private ConstraintLayout watchWebItem;


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ExploreLivePublishActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_live_publish);
        initBaseView();
        initViews();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each loaded state value stores the welcome switch and then triggers the mute check,
        // which finishes the live flow started from the watch item.
        viewModel.getChoiceTagsStateSecond().observe(this, this::applyLiveState);
    }

    private void applyLiveState(Integer integer) {
        // A state of 0 stores true, so the next live tap reloads the state again. Any other value
        // stores false, and the next tap goes straight to the mute check.
        WatchSp.getInstance().setWelcomeSwitch(integer == 0);
        requestMuteCheck();
    }

    private void initViews() {
        watchItem = findViewById(R.id.cl_item_watch);
        momentItem = findViewById(R.id.cl_item_moment);
        tvItem = findViewById(R.id.cl_item_tv);
        watchWebItem = findViewById(R.id.cl_item_watch_web);
        // The moment entry is hidden when enableTyping is off, but its click listener is still
        // registered.
        if (!AppConfig.enableTyping) {
            momentItem.setVisibility(View.GONE);
        }
        watchWebItem.setOnClickListener(this);
        watchItem.setOnClickListener(this);
        tvItem.setOnClickListener(this);
        momentItem.setOnClickListener(this);
        setTitleText("");
        titleBar.applyDefaultStyle();
        titleBar.setBottomLineVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.cl_item_watch) {
            // 直播
            if (TextUtils.equals(UserCookies.getInstance().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            } else {
                // Every RTC permission must be granted before live can start; otherwise only a
                // permission toast appears.
                if (RtcCallHelper.checkAllPermissions(this)) {
                    if (WatchSp.getInstance().isWelcomeSwitch()) {
                        RtcCallHelper.checkAllPermissions(this);
                        viewModel.loadChoiceTagsStateSecond();
                    } else {
                        requestMuteCheck();
                    }
                } else {
                    ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.permission_not_granted);
                }

            }

        } else if (clickedViewId == R.id.cl_item_moment) {
            // 动态
            if (TextUtils.equals(UserCookies.getInstance().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            } else {
                if (RtcCallHelper.checkAllPermissions(this)) {
                    // 发布动态
                    MomentNavigator.toSendMoment();
                } else {
                    ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.permission_not_granted);
                }

            }

        } else if (clickedViewId == R.id.cl_item_tv) {
            // The TV entry opens AppConfig.agreementUrl as a type 1 web page titled with the TV
            // string, with the same cookie and login support used for explore pages.
            DiscoveryWebActivity.start(context, WebParamsBuilder
                    .getInstance()
                    .setTitle(StringUtils2.getString(R.string.discovery_txt_tv))
                    .setLoadUrl(AppConfig.agreementUrl)
                    .setType(1)
                    .setSupportUidAndTokenCookie(true)
                    .setSupportPhoneCookie(true)
                    .setSupportOpenAuthLogin(true)
                    .setSupportUidAndRSATokenCookie(true)
                    .setSupportSubscription(true));
            return;
        }else if(clickedViewId==R.id.cl_item_watch_web){
            if (TextUtils.equals(UserCookies.getInstance().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            } else{
                // Web live is started by a service looked up from the router path
                // "/live/start/web", then run with this activity.
                LiveStartLiveWebService liveStartLiveWebService = (LiveStartLiveWebService)
                        RouteNavigator.getRouter().build("/live/start/web").navigation();
                liveStartLiveWebService.startLiveWeb(activity);
            }

        }
    }

    /**
     * A loading dialog stays up until the response arrives; the request is sent with the user
     * token.
     */
    private void requestMuteCheck() {
        HttpRequest request = HttpRequest.create("/watch/v1.0/user/muteUserCheck").setNeedToken(true);
        DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
        HttpClient.getInstance().enqueue(request, ExploreLivePublishActivity::handleMuteCheckResponse);
    }

    /**
     * Hides the loading dialog first. When the response is ok and its "success" value is true,
     * live starts; an ok response with false, or a failed response, shows the response message as
     * a toast.
     */
    private static void handleMuteCheckResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            boolean isMute = (boolean) resp.getBasicValue("success");
            if (isMute) {
                RouteNavigator2.toStartLive();
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }
}
