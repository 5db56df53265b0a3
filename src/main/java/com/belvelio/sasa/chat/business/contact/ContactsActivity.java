/*
 * Hosts the contacts list screen by placing one ContactsFragment into the layout's fragment
 * container and passing the launching intent's extras on to it as arguments. The title reads as
 * contacts, or as new chat when the intent's type is 4.
 */
package com.belvelio.sasa.chat.business.contact;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 联系人活动页
 */
public class ContactsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_index);
        setTitleText(StringUtils2.getString(R.string.chat_txt_contacts));
        // Type 4 is the mode that starts a chat or group. Only its title differs here, and the
        // fragment handles every other difference.
        if (getIntent().getIntExtra("type", 0) == 4) {
            setTitleText(StringUtils2.getString(R.string.chat_title_contacts_list_new_chat));
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding again would stack a second list in the container.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.contactsIndexFragment, createContactsFragment());
            fragmentTransaction.commit();
        }
        finishOnEvent(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
    }
    //联系人列表fragment
    public BaseFragment createContactsFragment() {
        // Copies five intent extras into the fragment's arguments under the same keys. Missing
        // extras become 0, false or null.
        ContactsFragment fragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", getIntent().getIntExtra("type", 0));
        bundle.putBoolean("dismiss_submit", getIntent().getBooleanExtra("dismiss_submit", false));
        bundle.putStringArrayList("ids_include", getIntent().getStringArrayListExtra("ids_include"));
        bundle.putStringArrayList("ids_exclude", getIntent().getStringArrayListExtra("ids_exclude"));
        bundle.putSerializable("message", getIntent().getSerializableExtra("message"));
        fragment.setArguments(bundle);
        return fragment;
    }
}
