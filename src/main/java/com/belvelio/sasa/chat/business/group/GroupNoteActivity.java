/*
 * Shows a group's current notice (author avatar, name, formatted time and text) and lets members
 * above power 3 open the editor. The notice is requested once in initViews and bound when
 * getGroupNotice emits. The selfPower extra, 3 by default, hides the Edit button, and onClick
 * checks it again before editing. An edit result of type 1 closes the screen.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupNoticeBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.common.view.CircleImageView;

public class GroupNoteActivity extends AbsLifecycleActivity<GroupViewModel> {
    private View userLayout;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView descText;
    private TextView noticeText;

    private String groupId;
    private int selfPower;

    /**
     * An empty group id is ignored; the caller's power level rides along as the "selfPower" extra.
     */
    public static final void start(Activity activity, String groupId, int selfPower) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(activity, GroupNoteActivity.class)
                .putExtra("groupID", groupId)
                .putExtra("selfPower", selfPower);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initViews();
    }

    private void initViews() {
        groupId = getIntent().getStringExtra("groupID");
        // A missing extra defaults to 3, the lowest level, so the Edit button stays hidden.
        selfPower = getIntent().getIntExtra("selfPower", 3);
        setTitleText(getString(R.string.chat_txt_group_notice));
        titleBar.setRightText(getString(R.string.common_ctrl_edit)).setOnClickListener(this);

        userLayout = findViewById(R.id.ll_user);
        avatarImage = (CircleImageView) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        noticeText = (TextView) findViewById(R.id.tv_notice);

        titleBar.rightText.setVisibility(selfPower == 3 ? View.GONE : View.VISIBLE);

        viewModel.loadGroupNotice(groupId);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        viewModel.getGroupNotice().observe(this, this::bindNote);
        viewModel.getEditResult().observe(this, this::onEditFinished);
    }

    private void bindNote(GroupNoticeBean note) {
        ImageLoadUtil.loadAvatar(avatarImage, note.getUserId(), note.getImage());
        nameText.setText(note.getNickName());
        descText.setText(TimeUtil.format(note.getTime()));
        noticeText.setText(note.getNotice());
    }

    /**
     * Only an edit result of 1 finishes the screen; other values are ignored.
     */
    private void onEditFinished(Integer type) {
        if (type == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.titleRightTv && selfPower != 3) {
            // Seeds the editor with the displayed notice text and then finishes, so going back
            // from the editor skips this screen.
            GroupEditActivity.startEdit(this, 2, groupId, noticeText.getText().toString());
            finish();
        }
    }
}
