/*
 * Shows and edits one group's settings. The screen stays hidden until GroupProfileViewModel
 * delivers the group info; then bindMembers fills the member strip and decides which admin
 * controls the current user sees, and applySettingItem writes each setting into its row. Each
 * editable row carries two view tags: tagKey holds the numeric setting type sent to the server,
 * and tagValue holds the last value the server accepted. A switch change goes straight to
 * setGroupInformation, whose result comes back through the setting LiveData and either confirms
 * the value or flips the switch back. Leaving, dismissing, clearing history or a removal error all
 * end by finishing the activity.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryActivity;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryPhotoVideoActivity;
import com.belvelio.sasa.chat.view.GroupMemberView;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.ChatBgPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组管理
 */
public class GroupProfileActivity extends AbsLifecycleActivity<GroupProfileViewModel> {
    //tag key
    private static final int tagKey = R.id.tag_key;
    //tag value
    private static final int tagValue = R.id.tag_value;
    private TextView groupCountView;
    private TextView moreView;
    private TextView dismissView;
    private LinearLayout rootLayout;
    /**
     * Holds at most five GroupMemberView children and is emptied and refilled on every group info
     * update.
     */
    private LinearLayout memberLayout;
    /**
     * Admin-only block; bindMembers shows it when myPower is 1 or 2 and hides it when myPower is
     * 3.
     */
    private LinearLayout powerLayout;
    private ItemLayout groupNameItem;
    private ItemLayout noticeItem;
    private ItemLayout searchHistoryItem;
    private ItemLayout searchPhotoItem;
    private ItemLayout searchVideoItem;
    private ItemLayout searchFileItem;
    private ItemLayout clearHistoryItem;
    private ItemLayout ownershipItem;
    private ItemLayout myNickItem;

    private ItemLayout chatWallpaperItem;

    private ItemLayout onTopItem;
    private ItemLayout muteItem;
    private ItemLayout joinVerificationItem;
    private ItemLayout showNickItem;
    private ItemLayout feedbackItem;
    //group id
    private String groupId;
    /**
     * Set only from a setting of type 1 whose status is not 2, then passed to the members screen
     * and to dismissGroup.
     */
    private String groupName;
    //my group power, default user
    private int myPower = 3;
    /**
     * Thumbnails of every member in list order, cleared and rebuilt on each bind.
     */
    private ArrayList<String> memberAvatars = new ArrayList<>();
    //other members
    private ArrayList<GroupMemberBean> otherMembers = new ArrayList<>();
    //whether the group info is loaded for the first time
    private boolean firstLoad = true;
    /**
     * One listener serves all four switches, which onSwitchChanged tells apart by each row's
     * tagKey.
     */
    private ItemLayout.OnCheckedChangeListener switchListener = this::onSwitchChanged;

    public static final void start(Activity activity, String groupId) {
        // A null or empty id is ignored, so the activity is never started without the "groupID"
        // extra that initTags reads.
        if (TextUtils.isEmpty(groupId)) return;
        activity.startActivity(new Intent(activity, GroupProfileActivity.class).putExtra("groupID", groupId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);

        // initViews must run before initTags, because initTags tags the views that initViews looks
        // up.
        initViews();
        initTags();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.chat_txt_group_setting));
        titleBar.setRightIcon(R.drawable.chat_bt_group_qr).setOnClickListener(this);

        groupCountView = findViewById(R.id.tv_group_count);
        moreView = findViewById(R.id.tv_more);
        dismissView = findViewById(R.id.tv_dismiss);
        rootLayout = findViewById(R.id.ll_root);
        // Kept hidden until bindGroupInfo receives non-null info, so the user never sees rows
        // without values.
        rootLayout.setVisibility(View.GONE);
        memberLayout = findViewById(R.id.ll_member);
        powerLayout = findViewById(R.id.ll_power);
        groupNameItem = findViewById(R.id.il_group_name);
        noticeItem = findViewById(R.id.il_group_notice);
        searchHistoryItem = findViewById(R.id.il_search_history);
        searchPhotoItem = findViewById(R.id.il_search_history1);
        searchVideoItem = findViewById(R.id.il_search_history2);
        searchFileItem = findViewById(R.id.il_search_history3);
        clearHistoryItem = findViewById(R.id.il_clear_history);
        ownershipItem = findViewById(R.id.il_ownership);
        myNickItem = findViewById(R.id.il_my_nick);

        chatWallpaperItem = findViewById(R.id.itemChatWallpaper);
        onTopItem = findViewById(R.id.il_on_top);
        muteItem = findViewById(R.id.il_mute);
        joinVerificationItem = findViewById(R.id.il_join_verification);
        showNickItem = findViewById(R.id.il_show_nick);
        feedbackItem = findViewById(R.id.il_feedback);

        moreView.setOnClickListener(this);
        dismissView.setOnClickListener(this);
        groupNameItem.setOnClickListener(this);
        noticeItem.setOnClickListener(this);
        searchHistoryItem.setOnClickListener(this);
        searchPhotoItem.setOnClickListener(this);
        searchVideoItem.setOnClickListener(this);
        searchFileItem.setOnClickListener(this);
        clearHistoryItem.setOnClickListener(this);
        ownershipItem.setOnClickListener(this);
        myNickItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);

        // The wallpaper row does not go through onClick; it opens the camera, gallery or default
        // picker directly.
        chatWallpaperItem.setOnClickListener(this::onWallpaperClick);

        findViewById(R.id.tv_leave).setOnClickListener(this);

        // These rows report toggles instead of clicks, and each toggle is sent to the server at
        // once.
        onTopItem.setOnCheckedChangeListener(switchListener);
        muteItem.setOnCheckedChangeListener(switchListener);
        joinVerificationItem.setOnCheckedChangeListener(switchListener);
        showNickItem.setOnCheckedChangeListener(switchListener);
    }

    private void onWallpaperClick(View view) {
        showAvatarPicker();
    }

    private void initTags() {
        groupId = getIntent().getStringExtra("groupID");
        //setting tags
        groupNameItem.setTag(tagKey, 1);
        noticeItem.setTag(tagKey, 2);
        myNickItem.setTag(tagKey, 4);
        showNickItem.setTag(tagKey, 7);
        onTopItem.setTag(tagKey, 8);
        muteItem.setTag(tagKey, 6);
        joinVerificationItem.setTag(tagKey, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the flag before clearing it, so only the first load after creation asks for a
        // cached response.
        boolean first = firstLoad;
        firstLoad = false;
        viewModel.loadGroupInfo(groupId, first);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Full info rebinds members and all settings, while the single-setting stream carries the
        // echo of one setting change.
        viewModel.getGroupInfoLiveData().observe(this, this::bindGroupInfo);
        viewModel.getGroupSettingLiveData().observe(this, this::applySetting);
        viewModel.getErrorLiveData2().observe(this, this::showRemovedDialog);
        // Leave and dismiss in the view model post this key on success, which closes this screen.
        LiveBus.getInstance()
                .with(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, String.class)
                .subscribe(this, this::onRemovedChat);
    }

    private void bindGroupInfo(GroupInfoBean infoBean) {
        // A null info leaves the screen hidden and keeps the earlier member and setting state.
        if (infoBean != null) {
            rootLayout.setVisibility(View.VISIBLE);
            bindMembers(infoBean.getMembers());
            applySettings(infoBean.getSettings());
        }
    }

    private void applySetting(GroupInfoBean.GroupSettingBean settingBean) {
        applySettingItem(settingBean);
    }

    /**
     * Fed by the view model when the group info request fails with code 20008; an empty message
     * shows nothing.
     */
    private void showRemovedDialog(String msg) {

        if (StringUtils2.isNotEmpty(msg)) {
            Dialog dialog = DialogHelper.showMessageWithCallback(context, msg, new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            // Touching outside cannot dismiss the dialog, and a back-press cancel also finishes,
            // so every way out except the cancel button closes the screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(this::onDialogCancel);
        }
    }

    private void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * The posted id is ignored, so a removal result for any group closes this screen.
     */
    private void onRemovedChat(String groupId) {
        finish();
    }

    private void onSwitchChanged(ItemLayout itemLayout, CompoundButton buttonView, boolean isChecked) {
        // Sends the row's setting type with "1" for on and "0" for off; the row is updated only
        // when the echoed result reaches applySettingItem.
        viewModel.setGroupInformation(groupId, (int) itemLayout.getTag(tagKey), isChecked ? "1" : "0");
    }

    /**
     * The member strip and both lists are rebuilt from scratch. myPower is not reset, so it keeps
     * its earlier value when the current user is missing from the list.
     */
    private void bindMembers(List<GroupMemberBean> members) {
        memberLayout.removeAllViews();
        memberAvatars.clear();
        otherMembers.clear();
        if (members != null) {
            // The count shows every member, for example "(12)", even though only five are drawn
            // below.
            groupCountView.setText("(" + members.size() + ")");
            int index = 0;
            for (GroupMemberBean member : members) {
                // Caps the inline member views at five; every member is still checked for power
                // and avatar.
                if (index < 5) {
                    memberLayout.addView(new GroupMemberView(this, groupId, member));
                    index++;
                }

                // Matches the logged-in user's id to take their power level; everyone else becomes
                // an ownership candidate.
                if (member.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                    myPower = member.getPower();
                } else {
                    otherMembers.add(member);
                }
                memberAvatars.add(member.getThumbnail());
            }
            // Power 3 hides all admin controls, 2 shows the admin block without ownership transfer
            // or dismiss, and 1 shows the block and the dismiss button.
            if (myPower == 3) {
                powerLayout.setVisibility(View.GONE);
                dismissView.setVisibility(View.GONE);
            } else if (myPower == 2) {
                powerLayout.setVisibility(View.VISIBLE);
                ownershipItem.setVisibility(View.GONE);
                dismissView.setVisibility(View.GONE);
            } else if (myPower == 1) {
                powerLayout.setVisibility(View.VISIBLE);
                dismissView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applySettings(List<GroupInfoBean.GroupSettingBean> settings) {
        if (settings != null) {
            for (GroupInfoBean.GroupSettingBean bean : settings) {
                applySettingItem(bean);
            }
        }
    }

    /**
     * Maps a setting type to its row and writes the value. Status 2 marks a failed update from
     * setGroupInformation, so text rows keep what they showed and switch rows are flipped back.
     * Types other than those listed are ignored and give null.
     */
    private ItemLayout applySettingItem(GroupInfoBean.GroupSettingBean settingBean) {
        String value = settingBean.getValue();
        int status = settingBean.getStatus();
        ItemLayout itemLayout = null;
        switch (settingBean.getKey()) {
            case 1:
                itemLayout = groupNameItem;
                if (status != 2) {
                    groupName = value;
                    itemLayout.setValue(value);
                    // The full name goes in tagValue, so the edit screen opens with the stored
                    // value rather than the displayed text.
                    itemLayout.setTag(tagValue, value);
                }
                break;
            case 2:
                itemLayout = noticeItem;
                if (status != 2) {
                    // The untruncated notice is stored first, so onNoticeClick and the edit flow
                    // see the full text.
                    itemLayout.setTag(tagValue, value);
                    int max = 20;
                    // For example, a 25-character notice displays as its first 20 characters
                    // followed by "...".
                    if (value.length() > max) {
                        value = value.substring(0, max) + "...";
                    }
                    itemLayout.setValue(value);
                }
                break;
            case 4:
                itemLayout = myNickItem;
                if (status != 2) {
                    itemLayout.setValue(value);
                    itemLayout.setTag(tagValue, value);
                }
                break;

            case 8:
                itemLayout = onTopItem;
                applySwitchState(itemLayout, value, status);
                break;
            case 6:
                itemLayout = muteItem;
                applySwitchState(itemLayout, value, status);
                break;
            case 3:
                itemLayout = joinVerificationItem;
                applySwitchState(itemLayout, value, status);
                break;
            case 7:
                itemLayout = showNickItem;
                applySwitchState(itemLayout, value, status);
                break;
        }
        return itemLayout;
    }

    /**
     * Status 0 is a value loaded from the server, so the switch is set to match it. Status 1 is a
     * confirmed user toggle whose switch already shows the new state, so only the tag is updated.
     * Status 2 is a rejected toggle, which is undone by flipping the switch back and leaving the
     * tag at the last accepted value.
     */
    private void applySwitchState(ItemLayout itemLayout, String value, int status) {
        if (status == 0) {
            itemLayout.setChecked("1".equals(value));
            itemLayout.setTag(tagValue, value);
        } else if (status == 1) {
            itemLayout.setTag(tagValue, value);
        } else if (status == 2) {
            itemLayout.toggleSwitch();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // clickedViewId is read after super.onClick, which the base class uses to record the id.
        int id = clickedViewId;
        if (id == R.id.tv_leave) {

            showLeaveDialog();
        } else if (id == R.id.tv_dismiss) {

            showDismissDialog();
        } else if (id == R.id.tv_more) {

            // The join-verification tag holds the last accepted "0" or "1" string and is parsed
            // into the int the members screen takes.
            GroupMembersActivity.start(this, groupId, groupName, Integer.valueOf((String) joinVerificationItem.getTag(tagValue)));
        } else if (id == R.id.il_group_name) {

            // Type 1 tells the edit screen it is changing the group name; the current name comes
            // from tagValue, not from the displayed text.
            GroupEditActivity.startEdit(this, 1, groupId, (String) groupNameItem.getTag(tagValue));
        } else if (id == R.id.il_group_notice) {

            onNoticeClick();
        } else if (id == R.id.il_search_history1) {

            // The two numbers after the group id choose the search mode; this row and the third
            // search row differ only in the last one, 1 against 5.
            SearchHistoryActivity.start(this, groupId, 2, 1);

        } else if (id == R.id.il_search_history2) {

            SearchHistoryPhotoVideoActivity.start(this, 2, groupId);

        } else if (id == R.id.il_search_history3) {

            SearchHistoryActivity.start(this, groupId, 2, 5);

        } else if (id == R.id.il_clear_history) {

            showClearHistoryDialog();
        } else if (id == R.id.il_ownership) {
            // Reachable only when myPower is 1, since bindMembers hides this row otherwise.
            SwitchGroupOwnerActivity.launch(this, otherMembers, groupId);
        } else if (id == R.id.il_my_nick) {

            GroupEditActivity.startEdit(this, 4, groupId, (String) myNickItem.getTag(tagValue));
        } else if (id == R.id.titleRightTv) {

            // The title bar's right icon opens the "/user/code" route with the group id under
            // "gid".
            Bundle bundle = new Bundle();
            bundle.putString("gid", groupId);
            RouteNavigator.navigateWithBundle("/user/code", bundle);
        } else if (id == R.id.il_feedback) {

            FeedBackActivity.openFeedbackOrReport(context, 2, groupId);
        }
    }

    /**
     * With no notice set, plain members get a toast while admins go straight to the editor with
     * type 2 and empty text. An existing notice opens the bulletin screen, which receives myPower.
     */
    private void onNoticeClick() {
        Object noticeTag = noticeItem.getTag(tagValue);
        String notice = noticeTag != null ? (String) noticeTag : "";
        if (TextUtils.isEmpty(notice)) {
            //没有公告
            if (myPower == 3) {
                ToastUtil.showCustomToastRes(R.string.chat_tip_no_notice);
            } else {
                GroupEditActivity.startEdit(this, 2, groupId, "");
            }
        } else {
            //有公告
            GroupBulletinActivity.start(this, groupId, myPower);
        }
    }

    private void showLeaveDialog() {
        new ConfirmDialog(this).setTitle(StringUtils2.getString(R.string.common_tip))
                .setContent(StringUtils2.getString(R.string.chat_tip_leave_group_tip))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_ok))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // The dialog closes before the request; on success the view model's
                        // removal post finishes this screen, and on failure an error message is
                        // posted.
                        viewModel.leaveGroup(groupId);
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).buildDialog().show();
    }

    private void showDismissDialog() {
        new ConfirmDialog(this).setTitle(StringUtils2.getString(R.string.common_tip))
                .setContent(StringUtils2.getString(R.string.chat_tip_dismiss_group_tip))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_ok))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // Sends the current groupName, which is null if no name setting has been
                        // applied yet.
                        viewModel.dismissGroup(groupId, groupName);
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).buildDialog().show();
    }

    private void showClearHistoryDialog() {
        new ConfirmDialog(this).setIconRes(0)
                .setTitle(StringUtils2.getString(R.string.me_tip_clean_history_title))
                .setContent(StringUtils2.getString(R.string.me_tip_clean_history_all))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_del))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        // The screen finishes only inside the delete callback, after local
                        // messages are gone; the callback's count argument is not used.
                        MessageDao.getInstance().deleteChatMessages(groupId, false, i -> {
                            clearHistory(dialog, i);
                        });
                    }

                    private void clearHistory(ConfirmDialog dialog, int i) {
                        // Clears the recent-chat preview, then tells open chat screens through
                        // LiveBus that this group's history was cleared.
                        RecentChatDao.getInstance().clearLastMessage(groupId, 2);
                        SoundPlayer.getInstance().playDeleteTone(getApplicationContext());
                        LiveBus.getInstance()
                                .post(LiveBusKey.CHAT_MESSAGE_CHAT_HISTORY_CLEAR_RESULT, groupId);
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).buildDialog().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the gallery picker started from showAvatarPicker, and only the first
        // selected path is used.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            List<String> selectedPaths = Matisse.obtainPathResult(data);
            String path = selectedPaths.get(0);
            if (path != null) {
                // The image is stored as this chat's background, and the flag is set so the
                // background is used.
                ImageUtils.saveChatBackground(path, groupId, 2);
                ChatBgPrefs.getInstance().setBackgroundFlag(groupId, 2, true);
            }
        } else if (requestCode == 4097 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("url")) {
            String url = data.getStringExtra("url");
            if (TextUtils.isEmpty(url))
                return;
            ImageUtils.saveChatBackground(url, groupId, 2);
            ChatBgPrefs.getInstance().setBackgroundFlag(groupId, 2, true);
        }
    }

    /**
     * Offers three choices in a fixed order: camera, gallery, default. The index checks below
     * depend on that order, and any index other than 0 or 1 resets to the default.
     */
    private void showAvatarPicker() {
        DialogHelper.showActionSheetArray(this, new String[]{StringUtils2.getString(R.string.common_ctrl_camera)
                        , StringUtils2.getString(R.string.common_ctrl_select_gallery)
                        , StringUtils2.getString(R.string.common_ctrl_use_default)
                }, new DialogHelper.OnSelectListener() {
                    @Override
                    public void onSelect(String[] items, int which) {
                        if (which == 0) {
                            ShootVideoActivity.launch(GroupProfileActivity.this, FileUtils2.getCameraDir().getPath(), 2, 4097);

                        } else if (which == 1) {
                            ImagePickerHelper.pickImagesOriginal(GroupProfileActivity.this, 10);

                        } else {
                            // Resetting clears the background flag and posts a null path, so
                            // listeners drop the custom background.
                            ChatBgPrefs.getInstance().setBackgroundFlag(groupId, 2, false);
                            LiveBus.getInstance()
                                    .post(LiveBusKey.CHAT_BG_SET_RESULT, new Object[]{2, groupId, null});

                        }
                    }
                }
        );

    }


}
