/*
 * Hosts the recent-chat picker for a forwarded message. It sets the contacts-select layout and
 * title, places a RecentChatSelectFragment into R.id.contactsIndexFragment, and passes on the
 * intent's "message" extra under the same key. It also calls observeCloseEvent with the
 * share-message close key.
 */
package com.belvelio.sasa.chat.business.recentselect;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

public class RecentChatSelectActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);
        setTitleText(StringUtils2.getString(R.string.chat_txt_select_contact));
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the earlier fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            RecentChatSelectFragment contactsFragment = new RecentChatSelectFragment();
            Bundle       bundle              = new Bundle();
            bundle.putSerializable("message",getIntent().getSerializableExtra("message"));
            contactsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contactsIndexFragment, contactsFragment);
            transaction.commit();
        }
        observeCloseEvent(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
    }
}
