/*
 * Second delete-account step: asks the view model for the user's balance and moves through a small
 * state machine drawn by updateView. State 0 shows a loading animation. The balance reply picks
 * state 1 when deletion is not allowed, 2 when it is allowed but a balance or loan is present, and
 * 3 when both are empty. In state 3, a delayed handler message opens step 3 after one second, and
 * the confirm button does the same at once. Cancel clears pending messages and leaves for the
 * discovery route.
 */
package com.belvelio.fendano.delete.account.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.anim.PlayNotification;
import com.belvelio.fendano.delete.account.base.BaseDeleteAccountFragment;
import com.belvelio.fendano.delete.account.bean.BalanceBean;
import com.belvelio.fendano.delete.account.view.BalanceView;

public class DelAccountStep2Fragment extends BaseDeleteAccountFragment<DeleteAccountViewModel> {

    private ImageView statusImage;
    private TextView confirmButton;

    private TextView cancelButton;

    private TextView tipsView;
    private BalanceView balanceView;

    /**
     * 0 default loading
     * 1 deletion not allowed
     * 2 deletion allowed, balance or loan left
     * 3. no balance no loan
     */
    private int state = 0;
    /**
     * Any message it receives opens step 3. goToResult removes pending messages and drops this
     * handler, so no queued message fires after the jump.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            goToResult();
            return false;
        }
    });


    public static DelAccountStep2Fragment newInstance() {
        Bundle args = new Bundle();
        DelAccountStep2Fragment fragment = new DelAccountStep2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_account_step2;
    }

    @Override
    public void initView() {
        statusImage = findView(R.id.statusIv);
        confirmButton = findView(R.id.confirmTv);
        cancelButton = findView(R.id.cancelTv);
        tipsView = findView(R.id.tipsTv);
        balanceView = findView(R.id.balanceView);

        confirmButton.setOnClickListener(this::onConfirmClick);
        // Pending messages are removed first, so a queued jump to step 3 cannot fire after the
        // user has cancelled.
        cancelButton.setOnClickListener(v -> {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            onCancelClick(v);
        });
    }

    private void onConfirmClick(View v) {
        // In state 0 (still loading), confirm shows the cancel string and leaves for discovery.
        // States 2 and 3 go on to step 3, and state 1 sends the user to the wallet route.
        if (state == 0) {
            RouteNavigator.toMainDiscovery();
        } else if (state == 3) {
            goToResult();
        } else if (state == 1) {
            RouteNavigator.toMainWallet();
        } else if (state == 2) {
            goToResult();
        }
    }

    private static void onCancelClick(View v) {
        RouteNavigator.toMainDiscovery();
    }

    private void goToResult() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;

        }
        ((DeleteAccountActivity) activity).showStep(3);
    }

    @Override
    public void onDestroy() {
        // Clears delayed messages so none runs after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        // Draws the loading state before the request is sent.
        updateView();
        viewModel.loadBalance(UserCookies.getUserInfo().getUserId());
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        viewModel.getBalance().observe(this, this::showBalance);
    }

    private void showBalance(BalanceBean balance) {
        // Example: allowed with an empty balance and an empty loan gives state 3. Allowed with a
        // non-empty balance gives state 2. Not allowed gives state 1, whatever the amounts.
        if (balance.isAllowedDel()) {
            if (TextUtils.isEmpty(balance.getBalance()) && TextUtils.isEmpty(balance.getLoan())) {
                state = 3;
                // 可以跳转到结果页
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                state = 2;
                balanceView.setData(balance);
            }
            updateView();
        } else {
            state = 1;
            updateView();
            balanceView.setData(balance);
        }
    }


    /**
     * Updates the views for the current state.
     */
    private void updateView() {
        // Stops the state 0 loading animation before any other state is drawn.
        statusImage.clearAnimation();

        // Tips are hidden by default, and only states 0, 1 and 2 show them again.
        tipsView.setVisibility(View.GONE);
        if (state == 0) {
            PlayNotification.startLoading(statusImage);

            tipsView.setText(StringUtils2.getString(R.string.del_account_step2_loading_tip));
            tipsView.setVisibility(View.VISIBLE);

            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils2.getString(R.string.del_account_cancel));

        } else if (state == 3) {
            // 可以删除
            statusImage.setImageResource(R.mipmap.del_account_icon_successful);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
            // State 3 pushes the icon down 100 dp, while states 1 and 2, which also show the
            // balance view, use 32 dp.
            layoutParams.topMargin = ScreenUtil.dpToPx(100.0F);

            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils2.getString(R.string.del_account_step1_btn));
            cancelButton.setVisibility(View.VISIBLE);

        } else if (state == 1) {
            statusImage.setImageResource(R.mipmap.del_account_icon_dollar);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dpToPx(32.0F);

            balanceView.setVisibility(View.VISIBLE);

            tipsView.setVisibility(View.VISIBLE);
            // State 1 shares this tips styling with state 2 and differs only in the confirm button
            // text.
            tipsView.setTextColor(getResources().getColor(R.color.color_7882A0));
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12));
            tipsView.setText(StringUtils2.getString(R.string.del_account_step2_tip));
            tipsView.setGravity(Gravity.LEFT);


            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils2.getString(R.string.del_account_step2_btn));

            cancelButton.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            statusImage.setImageResource(R.mipmap.del_account_icon_dollar);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dpToPx(32.0F);

            balanceView.setVisibility(View.VISIBLE);

            tipsView.setVisibility(View.VISIBLE);
            tipsView.setTextColor(getResources().getColor(R.color.color_7882A0));
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12));
            tipsView.setText(StringUtils2.getString(R.string.del_account_step2_tip));
            tipsView.setGravity(Gravity.LEFT);


            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils2.getString(R.string.del_account_step1_btn));

            cancelButton.setVisibility(View.VISIBLE);
        }


    }


}
