/*
 * Resolves a scanned group QR token into the group's avatar, name and member count, then lets the
 * user join. onCreate reads the token and the inviter id from the intent and asks the view model
 * to fetch the group data. showGroupInfo renders the result and wires the join button. The join
 * path depends on the group's auth value: 2 opens the group chat, 0 joins directly, and any other
 * value sends an application. A status of 10 on the size LiveData shows a toast and closes the
 * screen.
 */
package com.belvelio.sasa.chat.business.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupCodeResp;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;

public class GroupScanJoinActivity extends AbsLifecycleActivity<GroupScanJoinViewModel> {
    private CircleImageView groupAvatar;
    private TextView nameText;
    private TextView memberCountText;
    private TextView joinButton;
    private String groupId;
    /**
     * Inviter id from the "fromId" extra. It may be null, and it is passed unchanged to both join
     * requests.
     */
    private String referrerId;

    // 加入类型，来自群二维码信息
    private int authType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scan_join);

        String groupToken = getIntent().getStringExtra("group_token");
        referrerId = getIntent().getStringExtra("fromId"); // 邀请人id

        // A missing or empty token closes the screen before any view lookup or fetch, so
        // fetchGroupCode only ever receives a non-empty token.
        if (TextUtils.isEmpty(groupToken)) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_qr_code_incorrect);
            finish();
            return;
        }

        initViews();
        // The result arrives asynchronously through getGroupCodeData and is handled in
        // showGroupInfo.
        viewModel.fetchGroupCode(groupToken);
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.chat_txt_group_information));

        groupAvatar = (CircleImageView) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        memberCountText = (TextView) findViewById(R.id.tv_num);
        joinButton = (TextView) findViewById(R.id.tv_join);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getGroupCodeData().observe(this, this::showGroupInfo);
        viewModel.getSizeLiveData().observe(this, this::onJoinStatusChanged);
    }

    private void showGroupInfo(GroupCodeResp groupCodeResp) {
        // A null response is treated like an unreadable QR code: toast and finish.
        if (groupCodeResp == null) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_qr_code_incorrect);
            finish();
            return;
        }

        ImageUtils.loadGroupAvatar(groupAvatar, groupCodeResp.getGroupImages());
        nameText.setText(groupCodeResp.getgName());
        memberCountText.setText(StringUtils2.getFormattedString(R.string.chat_txt_members_size, new Object[]{groupCodeResp.getSum()}));
        groupId = groupCodeResp.getGid();

        // The listener captures this response, so a later result replaces it and a click always
        // acts on the most recent group data.
        joinButton.setOnClickListener(v -> onJoinClick(groupCodeResp, v));
    }

    private void onJoinClick(GroupCodeResp groupCodeResp, View v) {
        // 2--直接进入群聊天，其他--发送入群请求
        authType = groupCodeResp.getAuth();
        // authType is stored in the field just before this check because requestJoin reads the
        // field, not the response. For example, auth 0 calls joinGroupDirectly and auth 1 calls
        // applyToJoinGroup.
        if (authType == 2) {
            // Only id, images and name are filled in, which is what startWithGroup receives here
            // to open the chat.
            GroupBean groupBean = new GroupBean();
            groupBean.setGId(groupCodeResp.getGid());
            groupBean.setGroupImages(groupCodeResp.getGroupImages());
            groupBean.setGroupName(groupCodeResp.getgName());
            ChatActivity.startWithGroup(GroupScanJoinActivity.this, groupBean);
        } else {
            requestJoin(groupCodeResp.getGid(), groupCodeResp.getgName());
        }
    }

    private void onJoinStatusChanged(Integer status) {
        // 10 is the value the view model posts after a successful join or application. Any other
        // value is ignored.
        if (status == 10) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_already_applied);
            finish();
        }
    }

    private void requestJoin(String gid, String gName) {
        // Only reached when auth is not 2, so 0 means direct join and every other value means an
        // application.
        if (authType == 0) {
            viewModel.joinGroupDirectly(gid, gName, referrerId);
        } else {
            viewModel.applyToJoinGroup(gid, gName, referrerId);
        }
    }
}
