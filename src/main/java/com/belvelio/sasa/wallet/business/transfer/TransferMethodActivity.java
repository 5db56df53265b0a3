/*
 * Lets the user pick how to transfer. Tapping the EcoCash row opens TransferToEcoCashActivity and
 * closes this screen. Tapping the friend row opens the contact list and waits for a Friend posted
 * on LiveBus under CONTACTS_SELECT_FRIEND_SUCCESS; that friend is handed to TransferActivity and
 * this screen closes.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;

/**
 * 选择转账方式
 */
public class TransferMethodActivity extends WalletBaseActivity<WalletEmptyViewModel> {

    /**
     * Set once the friend-selection observer is attached, so repeated taps on the friend row do
     * not stack duplicate observers that would each start TransferActivity.
     */
    private boolean friendObserverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_method);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.wallet_txt_transfer));
        titleBar.setRightText("").setOnClickListener(this);

        findViewById(R.id.ll_friend).setOnClickListener(this);
        findViewById(R.id.ll_ecocash).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(viewId == R.id.ll_friend){
            checkAutoLock();
        }else if(viewId == R.id.ll_ecocash){
            openActivity(TransferToEcoCashActivity.class);
            finish();
        }else if(viewId == R.id.titleLeftTv){
            finish();
        }
    }


    private void checkAutoLock() {
        // Navigation runs on every call, before the guard below, so a second tap still reopens the
        // contact list while reusing the existing observer.
        RouteNavigator.toContactListDismiss();
        if (friendObserverRegistered) {
            return;
        }
        friendObserverRegistered = true;
       // The observer is bound to this activity's lifecycle, so it stops receiving friend events
       // once the activity is destroyed.
       LiveBus.getInstance().get(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, Friend.class).observe(this,new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onFriendSelected((Friend) o);
            }

            public void onFriendSelected(@Nullable Friend friend) {
                // A null friend is ignored and the screen stays open.
                if (friend != null) {
                    TransferActivity.start(TransferMethodActivity.this,friend);
                    finish();
                }
            }

        });
    }


}
