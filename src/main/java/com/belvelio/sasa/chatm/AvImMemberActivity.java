/*
 * Opens the member picker by copying this activity's intent extras into the arguments of a new
 * AvImMemberFragment.
 */
package com.belvelio.sasa.chatm;

import android.os.Bundle;

import com.belvelio.sasa.common.base.BaseFragment;

import java.util.ArrayList;

public class AvImMemberActivity extends AvMemberActivity {

    @Override
    public BaseFragment createFragment() {
        AvImMemberFragment fragment = new AvImMemberFragment();
        Bundle args = new Bundle();
        // flag, the id lists and message are copied as they are and are null when missing; type
        // defaults to 0 and dismiss_submit to false.
        args.putString("flag", getIntent().getStringExtra("flag"));
        args.putInt("type", getIntent().getIntExtra("type", 0));

        args.putBoolean("dismiss_submit", getIntent().getBooleanExtra("dismiss_submit", false));
        args.putStringArrayList("ids_include", getIntent().getStringArrayListExtra("ids_include"));
        args.putStringArrayList("ids_exclude", getIntent().getStringArrayListExtra("ids_exclude"));

        args.putSerializable("message", getIntent().getSerializableExtra("message"));
        // groupID and friends are always present in the arguments: a missing extra becomes "" or
        // an empty list.
        if (getIntent().hasExtra("groupID"))
            args.putString("groupID", getIntent().getStringExtra("groupID"));
        else args.putString("groupID", "");

        if (getIntent().hasExtra("friends"))
            args.putSerializable("friends", getIntent().getSerializableExtra("friends"));
        else
            args.putSerializable("friends", new ArrayList<>());

        //传递呼叫类型
        if (getIntent().hasExtra("meetingType"))
            args.putInt("meetingType", getIntent().getIntExtra("meetingType", 0));
        // meetingType is added only when the intent carries it, so the fragment has to supply its
        // own default.
        fragment.setArguments(args);
        return fragment;
    }
}
