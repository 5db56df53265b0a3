/*
 * Lock-screen fragment that wires WalletEnterVerifyView to the app lock. Success, or an OK result
 * from a child activity, marks LockManager unlocked and closes the host. If the reported error
 * count reaches 5 or more, or the user taps forgot, AppLockForgetActivity opens with type 5 or 1,
 * and the lock screen closes.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.business.main.ManageBillerViewModel;
import com.belvelio.sasa.wallet.business.main.WalletEnterVerifyView;

public class AppLockEnterVerifyFragment extends AbsLifecycleFragment<ManageBillerViewModel> {

    WalletEnterVerifyView verifyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_enter_verify;
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);
        initVerifyView();
        // Starts on the fingerprint (touch) unlock mode of the verify view.
        verifyView.showTouchUnlock();
    }

    private void initVerifyView(){
        verifyView = (WalletEnterVerifyView) rootView.findViewById(R.id.enter_verify);
        verifyView.setup(this, viewModel, new WalletEnterVerifyView.VerifyCallback() {
            @Override
            public void onSuccess() {
                unlockApp();
            }

            @Override
            public void onFailure(int errorCount) {
                // Counts below 5 do nothing here; at 5 and above, the forget page opens with type
                // 5, the same value the forget fragment checks against 1.
                if(errorCount >= 5){
                    openForgetPage(5);
                }
            }

            @Override
            public void onForgot() {
                openForgetPage(1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            unlockApp();
        }
    }

    public void unlockApp() {
        // The unlocked flag is set before the host finishes, so the screen underneath sees the app
        // as unlocked.
        LockManager.getInstance().setUnlocked(true);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_left_out);
    }

    private void openForgetPage(int verifyType){
        Intent intent=new Intent(context, AppLockForgetActivity.class);
        intent.putExtra("app_lock_forget_type",verifyType);
        startActivity(intent);
        // Finishing the lock screen leaves the forget screen as the only way out, and that screen
        // blocks back as well.
        getActivity().finish();
    }
}
