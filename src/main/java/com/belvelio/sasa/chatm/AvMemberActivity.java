/*
 * Hosts the member picker screen: it sets the title from the `isNewCall` extra, adds the picker
 * fragment into the container and listens for the share-close event. `createFragment` copies the
 * launching Intent's extras into the fragment arguments and fills defaults for those that are
 * missing.
 */
package com.belvelio.sasa.chatm;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;

public class AvMemberActivity extends AvBaseNotVMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();

        setContentView(com.belvelio.sasa.chat.R.layout.activity_contacts_index);

        // A true `isNewCall` extra shows the new-call title; a missing extra or false shows the
        // choose-friends title.
        if (getIntent().getBooleanExtra("isNewCall", false)) {
            setTitleText(StringUtils2.getStringRes(com.belvelio.sasa.chat.R.string.discovery_txt_new_call));
        } else {
            setTitleText(StringUtils2.getStringRes(com.belvelio.sasa.chat.R.string.av_choose_friends_title));
        }

        titleBar2.reset();
        titleBar2.setLeftIcon(R.drawable.av_icon_back);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(com.belvelio.sasa.chat.R.id.contactsIndexFragment, createFragment());
            transaction.commit();
        }

        // 监听转发消息的关闭事件。
        observeCloseEvent(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
    }

    /**
     * Missing extras get defaults: an empty `groupID` makes the fragment list contacts rather than
     * group members, `friends` becomes an empty list, `msgId` becomes "1", `isFromRecentMember`
     * becomes "N" and `isGroup` becomes false. `meetingType` is copied only when present.
     */
    public BaseFragment createFragment() {
        AvMemberFragment fragment = new AvMemberFragment();
        Bundle args = new Bundle();
        args.putString("flag", getIntent().getStringExtra("flag"));
        args.putInt("type", getIntent().getIntExtra("type", 0));
        args.putBoolean("dismiss_submit", getIntent().getBooleanExtra("dismiss_submit", false));
        args.putStringArrayList("ids_include", getIntent().getStringArrayListExtra("ids_include"));
        args.putStringArrayList("ids_exclude", getIntent().getStringArrayListExtra("ids_exclude"));
        args.putSerializable("message", getIntent().getSerializableExtra("message"));
        if (getIntent().hasExtra("groupID")) {
            args.putString("groupID", getIntent().getStringExtra("groupID"));
        } else {
            args.putString("groupID", "");
        }

        if (getIntent().hasExtra("friends")) {
            args.putSerializable("friends", getIntent().getSerializableExtra("friends"));
        } else {
            args.putSerializable("friends", new ArrayList<>());
        }

        if (getIntent().hasExtra("meetingType")) {
            args.putLong("meetingType", getIntent().getLongExtra("meetingType", 0));
        }

        if (getIntent().hasExtra("msgId")) {
            args.putString("msgId", getIntent().getStringExtra("msgId"));
        } else {
            args.putString("msgId", "1");
        }

        if (getIntent().hasExtra("isFromRecentMember")) {
            args.putString("isFromRecentMember", getIntent().getStringExtra("isFromRecentMember"));
        } else {
            args.putString("isFromRecentMember", "N");
        }

        if (getIntent().hasExtra("isGroup")) {
            args.putBoolean("isGroup", getIntent().getBooleanExtra("isGroup", false));
        } else {
            args.putBoolean("isGroup", false);
        }
        fragment.setArguments(args);
        return fragment;
    }

}
