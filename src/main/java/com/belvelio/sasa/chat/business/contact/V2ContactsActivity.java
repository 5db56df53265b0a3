/*
 * Hosts the contacts list fragment under a title bar whose two right icons open the invite screen
 * and refresh the list.
 */
package com.belvelio.sasa.chat.business.contact;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.mobilecontact.MobileContactActivity;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.StringUtils2;

public class V2ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_index_v2);

        setTitleText(StringUtils2.getText(R.string.chat_txt_contacts));

        final V2ContactsFragment fragment;
        // After recreation the fragment manager already holds the fragment in its container, so
        // that instance is reused instead of adding a second copy.
        V2ContactsFragment restored = (V2ContactsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contactsIndexFragment);
        if (restored != null) {
            fragment = restored;
        } else {
            fragment = new V2ContactsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.contactsIndexFragment, fragment);
            ft.commit();
        }

        titleBar2.setRightIcon(R.drawable.contacts_icon_invite)
                .setOnClickListener(V -> {
                    MobileContactActivity.launchJustInvite(context, true);
                });

        // The refresh icon calls KeyboardHeightCache.update(1, "") and then asks the fragment to
        // reload its data, recount notices, re-arm the contact upload prompt and scroll to the
        // top.
        titleBar2.setSecondRightIcon(R.drawable.icon_contacts_refresh)
                .setOnClickListener(V -> {
                    if (fragment != null) {
                        KeyboardHeightCache.getInstance().update(1, "");
                        fragment.refreshAndScrollTop();
                    }
                });
    }
}
