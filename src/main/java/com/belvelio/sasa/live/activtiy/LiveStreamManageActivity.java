/*
 * Provides the live-stream settings screen, whose entries open the stars page, the two account
 * applications and the two external streaming modes. On creation it shows the donate entry only
 * when public account info is stored, saves the star account once per install using a prefs flag,
 * and hides the stream entries according to AppConfig switches. Clicks call view-model methods,
 * and the observers in observeViewModel route each result to the next screen or dialog. Dialog
 * fragments report their creation and destruction through the LifecycleListener callbacks, which
 * keep dialogFragments up to date.
 */
package com.belvelio.sasa.live.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ThrottleUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.dialog.LiveLiquidationRuleFragment;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.LiveConfig;

import java.util.HashSet;

/**
 * @desc: 直播设置页面
 */
public class LiveStreamManageActivity extends BaseLiveActivity<LiveAnchorViewModel> implements AbsDialogFragment.LifecycleListener {

    private TitleBar titleBar;
    private ItemLayout liveStarItem;
    private ItemLayout appreciateItem;
    private ItemLayout donateItem;
    private ItemLayout integrateStreamItem;
    private ItemLayout webStreamItem;
    /**
     * Type read from the public account info; it is passed to checkStarAccount when the donate
     * entry is clicked.
     */
    private int donateType;

    /**
     * Holds the AbsDialogFragment instances currently alive, added in onCreated and removed in
     * onDestroyed.
     */
    private HashSet<DialogFragment> dialogFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_live_stream_manage);

        dialogFragments = new HashSet<>();

        liveStarItem = (ItemLayout) findViewById(R.id.il_live_star);
        appreciateItem = (ItemLayout) findViewById(R.id.il_appreciate_activation);
        donateItem = (ItemLayout) findViewById(R.id.il_donate_application);
        integrateStreamItem = (ItemLayout) findViewById(R.id.il_integrate_stream);
        integrateStreamItem.setOnClickListener(this);
        webStreamItem = (ItemLayout) findViewById(R.id.il_web_stream);
        webStreamItem.setOnClickListener(this);
        liveStarItem.setOnClickListener(this);
        appreciateItem.setOnClickListener(this);
        donateItem.setOnClickListener(this);


        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.initStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.me_txt_live_stream_setting));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightView.setVisibility(View.GONE);

        // 捐赠
        if(PostPrefs.getInstance().getPublicAccountInfo()!=null) {
            // The donate entry is visible only when public account info exists, and its type is
            // cached for the click handler.
            donateType = PostPrefs.getInstance().getPublicAccountInfo().getType();
            donateItem.setVisibility(View.VISIBLE);
        }else{
            donateItem.setVisibility(View.GONE);
        }

        // The save is sent only while the prefs flag is unset; the getAccountSave observer sets
        // that flag, so later visits skip it.
        if(!PrefsStore.getInstance().isLiveStarAccount()){
            viewModel.saveStarAccount();
        }

        // The integrated-stream entry appears only with enableTestServer, and the web-stream entry
        // only with enableTransfer.
        if (!AppConfig.enableTestServer) {
            integrateStreamItem.setVisibility(View.GONE);
        }
        if (!AppConfig.enableTransfer) {
            webStreamItem.setVisibility(View.GONE);
        }
    }


    /**
     * Routes each entry by id. Appreciate checks the account with 0, donate with donateType, and
     * the stream entries fetch the stream with 1 (integrated) or 2 (web).
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.il_live_star) {
            LiveStarsActivity.start(this.activity);
        } else if (id == R.id.il_appreciate_activation) {
            viewModel.checkStarAccount(0);
        } else if (id == R.id.il_donate_application) {
            viewModel.checkStarAccount(donateType);
        } else if (id == R.id.il_integrate_stream) {
            viewModel.fetchObsStream(1);
        } else if (id == R.id.il_web_stream) {
            viewModel.fetchObsStream(2);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Status 0 opens the info page and status 1 opens the appreciate page, both with mode 0;
        // any other status does nothing.
        viewModel.getStarAccountInfo().observe(this, new Observer<LiveStarAccountInfoReq>() {
            @Override
            public void onChanged(@Nullable LiveStarAccountInfoReq starAccountInfo) {
                if (starAccountInfo != null) {
                    if (starAccountInfo.getStatus() == 0) {
                        LiveAppreciateInfoActivity.start(activity, 0, starAccountInfo);
                    } else if(starAccountInfo.getStatus() == 1) {
                        LiveAppreciateActivity.start(activity, 0);
                    }
                }
            }
        });

        // Same routing with mode 1, except that any status other than 0 or 1 opens the status page
        // with the account info.
        viewModel.getStarAccountInfoAlt().observe(this, new Observer<LiveStarAccountInfoReq>() {
            @Override
            public void onChanged(@Nullable LiveStarAccountInfoReq starAccountInfo) {
                if (starAccountInfo != null) {
                    if (starAccountInfo.getStatus() == 0) {
                        LiveAppreciateInfoActivity.start(activity, 1, starAccountInfo);
                    } else if(starAccountInfo.getStatus() == 1) {
                        LiveAppreciateActivity.start(activity, 1);
                    }else{
                        LiveAppreciateStatusActivity.start(activity, starAccountInfo);
                    }
                }
            }
        });

        // Sets the flag on any emission, without looking at baseResp.
        viewModel.getAccountSave().observe(this, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp baseResp) {
                // 本地存个状态，表示下次不用去提交了
                PrefsStore.getInstance().setLiveStarAccount();
            }
        });

        viewModel.getObsStream().observe(this, new Observer<LiveObsStreamBean>() {
            @Override
            public void onChanged(LiveObsStreamBean liveObsStreamBean) {
                // 防快速点击
                if (ThrottleUtil.isRapidCall()) {
                    return;
                }
                // An existing stream goes straight into the anchor screen; otherwise the stream
                // type decides which onboarding flow opens.
                if (liveObsStreamBean.getExist()) {
                    // liveId is stored only when non-empty, so an empty value leaves the
                    // previously stored id in place.
                    if (!TextUtils.isEmpty(liveObsStreamBean.getLiveId())) {
                        Log.i("TAG 创建xin liveid", "onChanged: " + liveObsStreamBean.getLiveId());
                        PrefsStore.getInstance().putString("liveId", liveObsStreamBean.getLiveId());
                    }

                    //如果有 进入直播页面
                    Log.i("TAG", "onChanged: 如果有第三方推流");
                    // These are static fields on LiveConfig, set before the anchor activity
                    // starts.
                    LiveConfig.useAltLayout = true;
                    LiveConfig.liveMode = liveObsStreamBean.getStreamType();
                    LiveConfig.recordEnabled = true;
                    Intent intent = new Intent(activity, LiveAnchorActivity.class);
                    // Module type 0 forwards the bean's own PostMomentBean; any other type sends
                    // an empty PostMomentBean.
                    if (liveObsStreamBean.getModuleType() == 0) {
                        intent.putExtra("PostMomentBean", liveObsStreamBean.getPostMomentBean());
                    } else {
                        intent.putExtra("PostMomentBean", new PostMomentBean());
                    }
                    activity.startActivity(intent);
                } else {
                    Log.i("TAG", "onChanged: 无有第三方推流");
                    // When no stream exists and the bean reports neither OBS nor web mode, nothing
                    // happens.
                    if (liveObsStreamBean.isObsLive()) {
                        showLiquidationRule();
                    } else if (liveObsStreamBean.isWebLive()) {
                        openWebGuidance();
                    }
                }
            }
        });
    }

    /**
     * Registers this activity as the fragment's lifecycle listener, which adds the fragment to
     * dialogFragments, and then sets a separate confirm callback.
     */
    private void showLiquidationRule() {
        LiveLiquidationRuleFragment fragment = new LiveLiquidationRuleFragment();
        fragment.setLifecycleListener(this);
        fragment.show(getSupportFragmentManager(), "LiveLiquidationRuleFragment");
        fragment.setLifecycleListener(new LiveLiquidationRuleFragment.LiquidationListener() {
            @Override
            public void onConfirm() {
                // Moves on to posting a platform moment only when every RTC permission is granted;
                // otherwise it shows a toast and the user stays here.
                if (RtcCallHelper.checkAllPermissions(LiveStreamManageActivity.this)) {
                    MomentNavigator.toSendPlatformMoment();
                } else {
                    ToastUtil.show(R.string.permission_not_granted);
                }
            }
        });
    }

    private void openWebGuidance() {
        LiveStreamWebGuidanceActivity.start(activity);
    }

    @Override
    public void onCreated(AbsDialogFragment fragment) {
        // Both arguments are null-checked, and because the collection is a set, reporting the same
        // fragment twice keeps a single entry.
        if (dialogFragments != null && fragment != null) {
            dialogFragments.add(fragment);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment fragment) {
        if (dialogFragments != null && fragment != null) {
            dialogFragments.remove(fragment);
        }
    }
}
