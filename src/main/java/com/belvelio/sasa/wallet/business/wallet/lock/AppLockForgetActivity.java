/*
 * Hosts AppLockForgetFragment full screen with the back key blocked. The forget type comes from
 * the intent extra "app_lock_forget_type", defaulting to 1, and is passed on to the fragment in
 * its arguments.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.wallet.R;

public class AppLockForgetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_enter_verify_root);

        // Adds the fragment only on a fresh start, so a recreated activity keeps the restored
        // fragment rather than stacking a second one.
        if (savedInstanceState == null) {
            AppLockForgetFragment fragment = new AppLockForgetFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("app_lock_forget_type", getIntent().getIntExtra("app_lock_forget_type", 1));
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.lockIndexFragment, fragment);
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
