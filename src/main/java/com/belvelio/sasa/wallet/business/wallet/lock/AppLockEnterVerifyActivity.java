/*
 * Hosts AppLockEnterVerifyFragment as a full-screen lock screen. The back key cannot close it, so
 * the user leaves only by unlocking or by moving to the forget-password screen.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.wallet.R;

public class AppLockEnterVerifyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_app_lock_enter_verify_root);

        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores the existing one, so none is added twice.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.lockIndexFragment, new AppLockEnterVerifyFragment());
            transaction.commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //屏蔽返回键
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
