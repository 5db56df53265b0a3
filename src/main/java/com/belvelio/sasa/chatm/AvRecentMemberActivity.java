/*
 * Hosts the recent-member picking screen. It sets up the title bar and adds an
 * AvRecentMemberFragment whose arguments are copied from this activity's intent extras. It also
 * registers SHARE_MESSAGE_CLOSE_ACTIVITY as a close key and finishes when true arrives on
 * AV_CLOSE_CHOICE_FRIENDS_FROM_PUSH.
 */
package com.belvelio.sasa.chatm;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

public class AvRecentMemberActivity extends AvBaseNotVMActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(com.belvelio.sasa.chat.R.layout.activity_contacts_index);

        setTitleText(StringUtils2.getString(com.belvelio.sasa.chat.R.string.av_choose_friends_title));

        titleBar.clear();
        titleBar.setLeftIcon(R.drawable.av_icon_back);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(com.belvelio.sasa.chat.R.id.contactsIndexFragment, createFragment());
            ft.commit();
        }
        registerCloseKey(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
        LiveBus.getInstance().observe(LiveBusKey.AV_CLOSE_CHOICE_FRIENDS_FROM_PUSH, Boolean.class)
                .subscribe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean isClose) {
                        if(isClose){
                            finish();
                        }
                    }
                });
    }

    public BaseFragment createFragment() {

        BaseFragment fragment = new AvRecentMemberFragment();
        Bundle bundle = new Bundle();
        // Each intent extra is copied under the same key, and an absent extra falls back to the
        // default given here.
        bundle.putString("flag",getIntent().getStringExtra("flag"));
        bundle.putInt("type", getIntent().getIntExtra("type", 0));
        bundle.putBoolean("dismiss_submit", getIntent().getBooleanExtra("dismiss_submit", false));
        bundle.putStringArrayList("ids_include", getIntent().getStringArrayListExtra("ids_include"));
        bundle.putStringArrayList("ids_exclude", getIntent().getStringArrayListExtra("ids_exclude"));
        bundle.putSerializable("message", getIntent().getSerializableExtra("message"));

        // groupID is always present in the arguments, set to empty when the intent lacks it, so
        // the fragment always receives a non-null string.
        if (getIntent().hasExtra("groupID")) {
            bundle.putString("groupID", getIntent().getStringExtra("groupID"));
        } else {
            bundle.putString("groupID", "");
        }
        fragment.setArguments(bundle);
        return fragment;
    }


}
