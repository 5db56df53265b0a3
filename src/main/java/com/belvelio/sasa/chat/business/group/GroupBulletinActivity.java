/*
 * Shows a group's current notice with the poster's avatar, nickname and formatted time, and lets
 * members whose role is not 3 open the editor with the notice text already filled in. start passes
 * the group id and role in the intent, and onCreate reads them, builds the views, then asks the
 * view model to load the notice. The view model's notice LiveData fills the views. Its position
 * LiveData carries the value 1 when loading fails, and that value closes the screen.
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
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

/**
 * Group bulletin
 */
public class GroupBulletinActivity extends AbsLifecycleActivity<GroupBulletinViewModel> {

    private String groupId;

    // Group role
    private int selfPower;

    private View userLayout;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView noticeView;

    /**
     * Returns without starting anything when the group id is null or empty, so the screen is never
     * opened without a group.
     */
    public static final void start(Activity ctx, String groupId, int selfPower) {

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        ctx.startActivity(new Intent(ctx, GroupBulletinActivity.class)
                .putExtra("groupID", groupId)
                .putExtra("selfPower", selfPower));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_bulletin);

        groupId = getIntent().getStringExtra("groupID");
        // A missing extra defaults to 3, the role that hides the edit action, so an intent without
        // a role gives a read-only screen.
        selfPower = getIntent().getIntExtra("selfPower", 3);

        initViews();
        // Runs after initViews, so the notice views exist before any result can be shown.
        viewModel.loadNotice(groupId);
    }

    private void initViews() {
        setTitle(StringUtils2.getString(R.string.chat_txt_group_notice));

        // Role 3 may not edit the notice
        this.titleBar.rightLayout.setVisibility(selfPower == 3 ? View.GONE : View.VISIBLE);
        this.titleBar.rightTextView(StringUtils2.getString(R.string.common_ctrl_edit))
                .setOnClickListener(v -> onEditClick(v));

        userLayout = findViewById(R.id.ll_user);
        avatarView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        noticeView = findViewById(R.id.tv_notice);
    }

    private void onEditClick(View view) {

        if (selfPower != 3) {
            // Go to editor
            GroupEditActivity.startEdit(this, 2, groupId, noticeView.getText().toString());
            finish();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getNoticeLiveData().observe(this, groupNoticeBean -> showNotice(groupNoticeBean));
        viewModel.getPositionLiveData().observe(this, pos -> onFinishResult(pos));
    }

    private void showNotice(GroupNoticeBean bean) {
        ImageUtils.loadAvatar(avatarView, bean.getUserId(), bean.getImage());
        nameView.setText(bean.getNickName());
        descView.setText(TimeUtil.formatDateTime(bean.getTime()));
        noticeView.setText(bean.getNotice());
    }

    private void onFinishResult(Integer pos) {

        // 1 is the value the view model posts when the notice request fails. pos is unboxed here,
        // so a null value would throw.
        if (pos == 1) {
            finish();
        }
    }
}
