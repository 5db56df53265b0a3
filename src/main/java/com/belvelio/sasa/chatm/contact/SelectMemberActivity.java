/*
 * Hosts a SelectMemberFragment in the contacts layout under a titled bar with a back button. It
 * copies the launching intent's type, flag, included and excluded id lists and serialized message
 * into the fragment's arguments, and it closes itself when the share-close bus event arrives.
 */
package com.belvelio.sasa.chatm.contact;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;

@Deprecated
public class SelectMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_contacts_index);
        setTitleText(getString(R.string.select_member));
        titleBar.showBack();

        SelectMemberFragment memberFragment = new SelectMemberFragment();

        // Missing extras pass through as null, except type, which defaults to 0, the plain browse
        // list in the fragment.
        Bundle b = new Bundle();
        b.putInt("type", getIntent().getIntExtra("type", 0));
        b.putString("flag", getIntent().getStringExtra("flag"));
        b.putStringArrayList("ids_include", getIntent().getStringArrayListExtra("ids_include"));
        b.putStringArrayList("ids_exclude", getIntent().getStringArrayListExtra("ids_exclude"));
        b.putSerializable("message", getIntent().getSerializableExtra("message"));
        memberFragment.setArguments(b);

        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second copy; the fragment built above is then simply discarded.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.contactsIndexFragment, memberFragment);
            tx.commit();
        }
        finishOnEvent(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
    }
}
