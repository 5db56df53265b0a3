/*
 * Read-only profile screen for an official account. start puts the Friend into the "friend" extra
 * and launches with FLAG_ACTIVITY_SINGLE_TOP. onCreate sets up the window, inflates the layout,
 * finds the views and binds the avatar, nickname, introduction, website and about text from that
 * Friend. No view model calls are made.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;

public class OfficialProfileActivity extends AbsLifecycleActivity<UserProfileViewModel> {

    CircleImageView logoView;
    TextView nameView;
    private TextView sloganView;
    private TextView websiteView;
    private TextView aboutView;

    private Friend friend;

    /**
     * Accepts any Context. With SINGLE_TOP, an existing instance already at the top of the task
     * receives the intent instead of a new instance being created.
     */
    public static void start(Context activity, Friend friend) {
        Intent intent = new Intent();
        intent.putExtra("friend", friend);
        intent.setClass(activity, OfficialProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_user_profile_official);

        friend = (Friend) getIntent().getSerializableExtra("friend");
        initViews();
        bindData();
    }

    private void initViews() {
        // The title is emptied and the title bar made transparent, so no title text is shown over
        // the profile.
        setTitleText("");
        titleBar.setTransparent();
        logoView = (CircleImageView) findViewById(R.id.userLogoIv);
        nameView = (TextView) findViewById(R.id.userNameTv);
        sloganView = (TextView) findViewById(R.id.userSloganTv);
        websiteView = (TextView) findViewById(R.id.tv_website);
        aboutView = (TextView) findViewById(R.id.tv_about);
    }

    private void bindData() {
        // A missing "friend" extra leaves every view at its layout default instead of crashing.
        if (friend == null) return;
        ImageUtils.loadAvatar(logoView, friend.getUserId(), friend.getImage());
        nameView.setText(friend.getNickname());
        sloganView.setText(friend.getIntroduction());
        websiteView.setText(friend.getWebsite());
        aboutView.setText(friend.getAbout());
    }
}
