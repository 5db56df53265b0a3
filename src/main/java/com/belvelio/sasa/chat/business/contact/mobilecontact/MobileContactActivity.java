/*
 * Hosts the phone-contact list fragment and carries two launch flags into it. launchSelectPhone
 * and launchJustInvite each start this activity with one boolean extra. onCreate adds the fragment
 * from createFragment, which copies both extras into the fragment's arguments.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 手机通讯录
 */
public class MobileContactActivity extends AbsLifecycleActivity<MobileContactViewModel> {

    public static void launchSelectPhone(Context context, boolean selectPhone) {
        Intent intent = new Intent(context, MobileContactActivity.class);
        intent.putExtra("select_phone", selectPhone);
        context.startActivity(intent);
    }

    public static void launchJustInvite(Context context, boolean justInvite) {
        Intent intent = new Intent(context, MobileContactActivity.class);
        intent.putExtra("just_invite", justInvite);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_index);

        setTitleText(StringUtils2.getStringRes(R.string.chat_txt_mobile_contact));
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.contactsIndexFragment, createFragment());
            fragmentTransaction.commit();
        }
    }

    public BaseFragment createFragment() {
        MobileContactFragment f = new MobileContactFragment();
        Bundle args = new Bundle();
        // An extra missing from the intent reads as false, so launching through either helper
        // leaves the other mode off.
        args.putBoolean("select_phone", getIntent().getBooleanExtra("select_phone", false));
        args.putBoolean("just_invite", getIntent().getBooleanExtra("just_invite", false));
        f.setArguments(args);
        return f;
    }
}
