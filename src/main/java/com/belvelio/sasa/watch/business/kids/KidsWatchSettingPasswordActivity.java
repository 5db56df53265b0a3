/*
 * Creates a kids-watch PIN by asking for it twice in the same code box, then switches the mode on.
 * The first completed entry is kept in `firstPassword` and the prompt changes. The second entry is
 * sent with it to `addUserPin`. A "2000" reply triggers `updatePinState(true)`, whose own "2000"
 * stores guide and PIN states as "0", broadcasts a restart and finishes.
 */
package com.belvelio.sasa.watch.business.kids;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.view.VerifyCodesView;

public class KidsWatchSettingPasswordActivity extends BaseWatchActivity<KidsWatchViewModel> {

    TextView titleView;
    TextView contentView;
    TextView bottomView;
    TextView confirmView;
    VerifyCodesView verifyCodesView;
    TitleBar titleBar;
    /**
     * Empty means the first entry is still pending, so it also serves as the stage marker for the
     * input and back handlers.
     */
    String firstPassword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_kids_watch_setting_password;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.post_watch_kids_watch));
        titleBar = findViewById(R.id.titleBar);

        titleView = findViewById(R.id.post_kids_watch_title);
        titleView.setText(R.string.post_watch_kids_watch_setting_password_title);

        contentView = findViewById(R.id.post_kids_watch_content);
        contentView.setText(R.string.post_watch_kids_watch_setting_password_content_tips);

        bottomView = findViewById(R.id.post_kids_watch_bottom);

        confirmView = findViewById(R.id.post_kids_watch_comfirm);
        confirmView.setOnClickListener(this);

        verifyCodesView = findViewById(R.id.verify_code_view);
        verifyCodesView.setInputCompleteListener(new VerifyCodesView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                if (firstPassword.equals("")) {
                    firstPassword = verifyCodesView.getEditText().getText().toString();
                    titleView.setText(getString(R.string.post_watch_kids_watch));
                    contentView.setText(getString(R.string.post_watch_kids_watch_verify_password_content_tips));
                    verifyCodesView.getEditText().setText("");
                    // Clearing the box and graying the underline readies it for the confirmation
                    // entry.
                    verifyCodesView.setBottomViewBg(R.color.view_background_gray_color);
                } else {
                    viewModel.addUserPin(firstPassword, verifyCodesView.getEditText().getText().toString());
                }
            }

            @Override
            public void onInputIncomplete() {

            }
        });

        // Back from the confirmation stage restarts entry instead of leaving. It clears the stored
        // PIN and hides any error text.
        titleBar.setLeftText("").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstPassword.equals("")) {
                    finish();
                } else {
                    titleView.setText(getString(R.string.post_watch_kids_watch_setting_password_title));
                    contentView.setText(getString(R.string.post_watch_kids_watch_setting_password_content_tips));
                    firstPassword = "";
                    verifyCodesView.getEditText().setText("");
                    verifyCodesView.setBottomViewBg(R.color.view_background_gray_color);
                    bottomView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        LiveBus.get().with("post_watch_get_add_user_pin", String.class)
                .observe(this, this::onCheckPinResult);

        LiveBus.get().with("post_watch_kids_watch_guide_up_pin_state", String.class)
                .observe(this, this::onUpPinResult);
    }

    /**
     * The mode is switched on only after the PIN is saved. On "5000" the bottom error text shows
     * and the underline turns red, while the entered digits stay in the box.
     */
    private void onCheckPinResult(String result) {
        if (result.equals("2000")) {

            viewModel.updatePinState(true);

        } else if (result.equals("5000")) {
            bottomView.setVisibility(View.VISIBLE);
            verifyCodesView.setBottomViewBg(R.color.view_background_red_color);
        }
    }

    /**
     * Both stored states become "0" together, matching what the guide screen checks before
     * enabling without a new PIN.
     */
    private void onUpPinResult(String event) {
        if (event.equals("2000")) {
            //密码设置成功
            KidsGuidePrefs.getInstance().setGuideState("0");
            KidsGuidePrefs.getInstance().setPinState("0");
            LiveBus.get().post("watch_main_restart", Integer.valueOf(0));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;

        }

    }

    public static void start(Context context) {
        Intent starter = new Intent(context, KidsWatchSettingPasswordActivity.class);
        context.startActivity(starter);
    }
}
