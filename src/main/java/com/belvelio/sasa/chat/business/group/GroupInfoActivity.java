/*
 * Shows a group's settings screen (member strip, name, notice, nickname, switches and admin
 * actions) and sends the user's changes back through GroupViewModel. Each onResume asks the view
 * model to load the group; the observed GroupInfoBean rebuilds the member strip and then runs
 * every setting through applySetting, and single-setting updates from getGroupSetting go through
 * that same method. Rows carry two view tags: tagKeyId holds the integer setting key that a switch
 * change sends, and tagValueId holds the last value applied, which click handlers pass to other
 * screens. The current user's power level, found while binding members, decides which admin rows
 * are shown.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.app.Dialog;
import androidx.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryActivity;
import com.belvelio.sasa.chat.business.search.chathistory.SearchHistoryPhotoVideoActivity;
import com.belvelio.sasa.chat.view.GroupMemberView;
import com.belvelio.sasa.common.router.AppServices;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.db.dao.ChatHistoryDao;
import com.belvelio.sasa.common.dialog.CommonDialog;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.manager.ChatBgManager;
import com.belvelio.sasa.common.manager.UserManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ChatCacheUtil;
import com.belvelio.sasa.common.util.CacheDirUtil;
import com.belvelio.sasa.common.util.GalleryUtil;
import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.common.util.PhoneUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends AbsLifecycleActivity<GroupViewModel> {
    private TextView memberCountText;
    private LinearLayout rootLayout;
    private LinearLayout memberLayout;
    private ItemLayout groupNameItem;
    private ItemLayout noticeItem;
    private ItemLayout searchHistoryItem;
    private ItemLayout searchHistory1Item;
    private ItemLayout searchHistory2Item;
    private ItemLayout searchHistory3Item;
    private ItemLayout clearHistoryItem;
    private LinearLayout powerLayout;
    private ItemLayout chatWallpaperItem;
    private ItemLayout myNickItem;
    private ItemLayout ownershipItem;
    private ItemLayout onTopItem;
    private ItemLayout muteItem;
    private ItemLayout joinVerificationItem;
    private ItemLayout showNickItem;
    private TextView moreText;
    private TextView dismissText;
    private ItemLayout feedbackItem;

    private String groupId;
    private String groupName;
    /**
     * Current user's power level in the group. It starts at 3, which hides the power rows and the
     * dismiss action, and it is assigned only when the current user appears in a bound member
     * list.
     */
    private int selfPower = 3;
    /**
     * Thumbnail of each bound member in list order, cleared and rebuilt on every bindMembers call.
     */
    private ArrayList<String> thumbnails = new ArrayList<>();
    /**
     * Every bound member except the current user; this is the candidate list handed to the
     * ownership-transfer screen.
     */
    private ArrayList<GroupMemberBean> otherMembers = new ArrayList<>();

    /**
     * The tagKeyId tag holds the integer setting key that onSwitchChanged sends. The tagValueId
     * tag holds the last value applied to the row, which click handlers read back as a String.
     */
    private static final int tagKeyId = R.id.tag_key;
    private static final int tagValueId = R.id.tag_value;

    /**
     * An empty group id is ignored, so the screen is never opened without one. The id travels as
     * the "groupID" extra and is read in initTags.
     */
    public static final void start(Activity activity, String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(activity, GroupInfoActivity.class)
                .putExtra("groupID", groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);

        // initViews must run first, because initTags sets tags on views that initViews looks up.
        // Both finish before onResume, which loads using the groupId read in initTags.
        initViews();
        initTags();
    }

    private void initViews() {
        setTitleText(getString(R.string.chat_txt_group_setting));
        titleBar.setRightImage(R.drawable.chat_bt_group_qr).setOnClickListener(this);
        memberCountText = (TextView) findViewById(R.id.tv_group_count);
        moreText = (TextView) findViewById(R.id.tv_more);
        dismissText = (TextView) findViewById(R.id.tv_dismiss);

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        // Kept hidden until bindGroupInfo receives non-null info, so no rows show before data
        // arrives.
        rootLayout.setVisibility(View.GONE);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        powerLayout = (LinearLayout) findViewById(R.id.ll_power);
        groupNameItem = (ItemLayout) findViewById(R.id.il_group_name);
        noticeItem = (ItemLayout) findViewById(R.id.il_group_notice);
        searchHistoryItem = (ItemLayout) findViewById(R.id.il_search_history);
        searchHistory1Item = (ItemLayout) findViewById(R.id.il_search_history1);
        searchHistory2Item = (ItemLayout) findViewById(R.id.il_search_history2);
        searchHistory3Item = (ItemLayout) findViewById(R.id.il_search_history3);
        clearHistoryItem = (ItemLayout) findViewById(R.id.il_clear_history);

        ownershipItem = (ItemLayout) findViewById(R.id.il_ownership);
        myNickItem = (ItemLayout) findViewById(R.id.il_my_nick);
        chatWallpaperItem = (ItemLayout) findViewById(R.id.itemChatWallpaper);
        onTopItem = (ItemLayout) findViewById(R.id.il_on_top);
        muteItem = (ItemLayout) findViewById(R.id.il_mute);
        joinVerificationItem = (ItemLayout) findViewById(R.id.il_join_verification);
        showNickItem = (ItemLayout) findViewById(R.id.il_show_nick);
        feedbackItem = (ItemLayout) findViewById(R.id.il_feedback);

        moreText.setOnClickListener(this);
        dismissText.setOnClickListener(this);
        groupNameItem.setOnClickListener(this);
        noticeItem.setOnClickListener(this);
        searchHistoryItem.setOnClickListener(this);
        searchHistory1Item.setOnClickListener(this);
        searchHistory2Item.setOnClickListener(this);
        searchHistory3Item.setOnClickListener(this);
        clearHistoryItem.setOnClickListener(this);
        ownershipItem.setOnClickListener(this);
        myNickItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);

        // The wallpaper row has its own listener instead of going through onClick.
        chatWallpaperItem.setOnClickListener(v -> {
            showWallpaperDialog();
        });

        findViewById(R.id.tv_leave).setOnClickListener(this);

        // All four switch rows share one listener. Which setting changed is read from the row's
        // tagKeyId tag, not from the view id.
        onTopItem.setOnCheckedChangeListener(switchListener);
        muteItem.setOnCheckedChangeListener(switchListener);
        joinVerificationItem.setOnCheckedChangeListener(switchListener);
        showNickItem.setOnCheckedChangeListener(switchListener);
    }

    private void initTags() {
        // groupId is read here, before the first onResume uses it to load.
        groupId = getIntent().getStringExtra("groupID");

        // Setting keys sent along when a switch changes
        groupNameItem.setTag(tagKeyId, 1);
        // These numbers are also the cases applySetting switches on, so a key must match on both
        // sides. The name, notice and nickname keys (1, 2, 4) double as the edit types passed to
        // GroupEditActivity.startEdit.
        noticeItem.setTag(tagKeyId, 2);
        myNickItem.setTag(tagKeyId, 4);
        showNickItem.setTag(tagKeyId, 7);
        onTopItem.setTag(tagKeyId, 8);
        muteItem.setTag(tagKeyId, 6);
        joinVerificationItem.setTag(tagKeyId, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the edit or notice screens show when the
        // user returns here.
        viewModel.loadGroupInfo(groupId);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        // Full group info goes to bindGroupInfo; single setting results are observed separately
        // further down.
        viewModel.getGroupInfo().observe(this, this::bindGroupInfo);
        // A raw Observer is used, so the value is cast to String. The dialog appears only when
        // PhoneUtil.isNotEmpty passes. Touching outside is disabled, and both OK and a back-cancel
        // finish the screen.
        viewModel.getGroupRemovedMessage().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                showGroupRemovedDialog((String) o);
            }

            public void showGroupRemovedDialog(String message) {
                if (PhoneUtil.isNotEmpty(message)) {
                    Dialog dialog = DialogHelper.showMessageWithCallback(activity, message, new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        });

        viewModel.getGroupSetting().observe(this, this::bindSetting);

        // Any removal result posted on this LiveBus key closes the screen; the session ID passed
        // in is not read.
        LiveBus.get().with(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, String.class).observe(this, this::onChatItemRemoved);
    }

    /**
     * Null info is ignored and leaves the screen as it was. Members are bound before settings.
     */
    private void bindGroupInfo(GroupInfoBean info) {
        if (info != null) {
            rootLayout.setVisibility(View.VISIBLE);
            bindMembers(info.getMembers());
            bindSettings(info.getSettings());
        }
    }

    /**
     * A single setting update touches only its own row and leaves the member strip alone.
     */
    private void bindSetting(GroupInfoBean.GroupSettingBean setting) {
        applySetting(setting);
    }

    private void onChatItemRemoved(String sessionID) {
        finish();
    }

    /**
     * As a field initializer this listener exists before onCreate, so initViews can register it.
     */
    private ItemLayout.OnCheckedChangeListener switchListener = (itemLayout, buttonView, isChecked) -> {
        onSwitchChanged(itemLayout, buttonView, isChecked);
    };

    private void onSwitchChanged(ItemLayout itemView, CompoundButton buttonView, boolean isChecked) {
        // Unboxes the key tag set in initTags and sends the new state as "1" or "0", for example
        // key 6 with "1" when the mute switch is turned on.
        int key = (int) itemView.getTag(tagKeyId);
        viewModel.setGroupInformation(groupId, key, isChecked ? "1" : "0");
    }

    /**
     * Rebuilds the member strip from scratch on each call. Only the first five members get views,
     * while the count shows the total: 12 members give "(12)" and five views. A null list leaves
     * the strip empty and the count and visibility unchanged.
     */
    private void bindMembers(List<GroupMemberBean> members) {
        memberLayout.removeAllViews();
        thumbnails.clear();
        otherMembers.clear();
        if (members != null) {
            memberCountText.setText("(" + members.size()+ ")");

            int maxCount = 0;
            for (GroupMemberBean member : members) {
                if (maxCount < 5) {
                    GroupMemberView memberView = new GroupMemberView(this, groupId, member);
                    memberLayout.addView(memberView);
                    maxCount++;
                }

                // Compares each member's userId with the logged-in user to find selfPower and to
                // keep the current user out of otherMembers.
                if (member.getUserId().equals(UserManager.getCurrentUser().getUserId())) {
                    selfPower = member.getPower();
                }
                else {
                    otherMembers.add(member);
                }
                thumbnails.add(member.getThumbnail());
            }
            // Power 3 hides the power rows and dismiss. Power 2 shows the power rows but hides
            // ownership transfer and dismiss. Power 1 shows both. Any other value changes no
            // visibility.
            if (selfPower == 3) {
                powerLayout.setVisibility(View.GONE);
                dismissText.setVisibility(View.GONE);
            }
            else if (selfPower == 2) {
                powerLayout.setVisibility(View.VISIBLE);
                ownershipItem.setVisibility(View.GONE);
                dismissText.setVisibility(View.GONE);
            }
            else if (selfPower == 1) {
                powerLayout.setVisibility(View.VISIBLE);
                dismissText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null list is ignored; otherwise each setting is applied in list order, so a later entry
     * with the same key overrides an earlier one.
     */
    private void bindSettings(List<GroupInfoBean.GroupSettingBean> settings) {
        if (settings != null) {
            for (GroupInfoBean.GroupSettingBean setting : settings) {
                applySetting(setting);
            }
        }
    }

    /**
     * Returns the row matching the setting key, or null for a key not listed. Text rows (1, 2, 4)
     * change only when status is not 2, and switch rows delegate to applySwitchState.
     */
    private ItemLayout applySetting(GroupInfoBean.GroupSettingBean setting) {
        ItemLayout findView = null;
        String value = setting.getValue();
        int status = setting.getStatus();
        switch (setting.getKey()) {
            case 1: {
                if (status != 2) {
                    // groupName is kept for GroupMembersActivity and for exitGroup.
                    groupName = value;
                    groupNameItem.setValue(value);
                    groupNameItem.setTag(tagValueId, value);
                }
                findView = groupNameItem;
                break;
            }
            case 2: {
                if (status != 2) {
                    // The full notice goes into the tag before truncation, so onNoticeClick sees
                    // the whole text. The row shows at most 20 characters plus "...": a
                    // 25-character notice displays its first 20 followed by "...".
                    noticeItem.setTag(tagValueId, value);

                    if (value.length() > 20) value = value.substring(0, 20) + "...";
                    noticeItem.setValue(value);
                }
                findView = noticeItem;
                break;
            }
            case 4: {
                if (status != 2) {
                    myNickItem.setValue(value);
                    myNickItem.setTag(tagValueId, value);
                }
                findView = myNickItem;
                break;
            }
            case 7: {
                applySwitchState(showNickItem, value, status);
                findView = showNickItem;
                break;
            }
            case 8: {
                applySwitchState(onTopItem, value, status);
                findView = onTopItem;
                break;
            }
            case 6: {
                applySwitchState(muteItem, value, status);
                findView = muteItem;
                break;
            }
            case 3: {
                applySwitchState(joinVerificationItem, value, status);
                findView = joinVerificationItem;
                break;
            }
        }
        return findView;
    }

    /**
     * Status 0 sets the switch (checked only for "1") and stores the value. Status 1 stores the
     * value without touching the switch, status 2 (update failed) flips the switch back, and any other status is ignored.
     */
    private void applySwitchState(ItemLayout itemLayout, String value, int status) {
        if (status == 0) {
            itemLayout.setChecked("1".equals(value));
            itemLayout.setTag(tagValueId, value);
        }
        else if (status == 1) {
            itemLayout.setTag(tagValueId, value);
        }
        else if (status == 2) {
            itemLayout.toggleSwitch();
        }
    }

    /**
     * Dispatches on the inherited viewId field, read after super.onClick(v).
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.tv_leave) {
            showLeaveDialog();
        }

        else if (viewId == R.id.tv_dismiss) {
            showDismissDialog();
        }

        else if (viewId == R.id.tv_more) {
            // Passes the stored join-verification value as an Integer, so this relies on
            // applySetting having set that row's tagValueId tag with status 0 or 1.
            GroupMembersActivity.start(this, groupId, groupName, Integer.valueOf((String) joinVerificationItem.getTag(tagValueId)));
        }

        else if (viewId == R.id.il_group_name) {
            // Opens the editor with type 1 and the last applied name, taken from the tag rather
            // than the displayed text.
            GroupEditActivity.startEdit(this, 1, groupId, (String) groupNameItem.getTag(tagValueId));
        }

        else if (viewId == R.id.il_group_notice) {
            onNoticeClick();
        }

        else if (viewId == R.id.il_search_history1) {
            SearchHistoryActivity.start(this, groupId, 2, 1);
        }

        else if (viewId == R.id.il_search_history2) {
            SearchHistoryPhotoVideoActivity.start(this, 2, groupId);
        }

        else if (viewId == R.id.il_search_history3) {
            SearchHistoryActivity.start(this, groupId, 2, 5);
        }

        else if (viewId == R.id.il_clear_history) {
            showClearHistoryDialog();
        }

        else if (viewId == R.id.il_ownership) {
            // Hands over otherMembers, so the current user is not among the candidates for new
            // owner.
            SwitchGroupOwnerActivity.launch(this, otherMembers, groupId);
        }

        else if (viewId == R.id.il_my_nick) {
            GroupEditActivity.startEdit(this, 4, groupId, (String) myNickItem.getTag(tagValueId));
        }

        else if (viewId == R.id.titleRightTv) {
            Bundle bundle = new Bundle();
            bundle.putString("gid", groupId);
            // Navigates to the "/user/code" route with the group id under the "gid" key.
            AppServices.navigate("/user/code", bundle);
        }

        else if (viewId == R.id.il_feedback) {
            FeedBackActivity.start(activity, 2, groupId);
        }
    }

    /**
     * A missing tag counts as an empty notice. With no notice, a power-3 member only gets a toast
     * and higher powers open the editor with empty text; an existing notice opens
     * GroupNoteActivity with selfPower.
     */
    private void onNoticeClick() {
        Object tag = noticeItem.getTag(tagValueId);
        String notice = tag != null ? (String) tag : "";
        if (TextUtils.isEmpty(notice)) {
            if (selfPower == 3) {
                ToastUtil.show(R.string.chat_tip_no_notice);
            }
            else {
                GroupEditActivity.startEdit(this, 2, groupId, "");
            }
        }
        else {
            GroupNoteActivity.start(this, groupId, selfPower);
        }
    }

    private void showLeaveDialog() {
        new CommonDialog(this)
                .setTitle(getString(R.string.common_tip))
                .setMessage(getString(R.string.chat_tip_leave_group_tip))
                .setPositiveText(getString(R.string.common_ctrl_ok))
                .setNegativeText(getString(R.string.common_ctrl_cancel))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onConfirm(CommonDialog dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed before the view model call; this class does
                        // nothing else on confirm.
                        viewModel.leaveGroup(groupId);
                    }

                    @Override
                    public void onCancel(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showDismissDialog() {
        new CommonDialog(this)
                .setTitle(getString(R.string.common_tip))
                .setMessage(getString(R.string.chat_tip_dismiss_group_tip))
                .setPositiveText(getString(R.string.common_ctrl_ok))
                .setNegativeText(getString(R.string.common_ctrl_cancel))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onConfirm(CommonDialog dialog) {
                        dialog.dismiss();
                        // Passes the groupName last applied from setting key 1 along with the id.
                        viewModel.exitGroup(groupId, groupName);
                    }

                    @Override
                    public void onCancel(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showClearHistoryDialog() {
        new CommonDialog(this)
                .setStyle(0)
                .setTitle(getString(R.string.me_tip_clean_history_title))
                .setMessage(getString(R.string.me_tip_clean_history_all))
                .setPositiveText(getString(R.string.common_ctrl_del))
                .setNegativeText(getString(R.string.common_ctrl_cancel))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onConfirm(CommonDialog dialog) {
                        // The dialog stays open until the deletion callback runs, and only then
                        // does onHistoryCleared dismiss it.
                        ChatHistoryDao.getInstance().deleteBySession(groupId, false, (deleted) -> onHistoryCleared(dialog, deleted));
                    }

                    // After the history is deleted, clears the group's last message in the
                    // recent-chat table, refreshes the chat cache, and posts the group id on the
                    // history-clear key before closing the screen.
                    private void onHistoryCleared(CommonDialog dialog, int deleted) {
                        RecentChatDao.getInstance().clearLastMessage(groupId, 2);
                        ChatCacheUtil.getInstance().refresh(getApplicationContext());

                        LiveBus.get().post(LiveBusKey.CHAT_MESSAGE_CHAT_HISTORY_CLEAR_RESULT, groupId);

                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancel(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the gallery pick started in showWallpaperDialog. Only the first
        // returned path is used, and it is saved as a custom background flagged true.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            List<String> result = Matisse.obtainPathResult(data);
            String path = result.get(0);
            if (path != null) {
                ImageLoadUtil.saveChatBackground(path, groupId, 2);
                ChatBgManager.getInstance().setCustomBackground(groupId, 2, true);
            }
        } else if (requestCode == 4097 && resultCode == RESULT_OK) {
            if (data == null || !data.hasExtra("url")) {
                return;
            }
            String url = data.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ImageLoadUtil.saveChatBackground(url, groupId, 2);
            ChatBgManager.getInstance().setCustomBackground(groupId, 2, true);
        }
    }

    /**
     * Position 0 starts the camera with request code 4097 and position 1 opens the gallery with
     * request code 10. Any other position turns the custom background off and posts a
     * CHAT_BG_SET_RESULT array whose path is null. The two picker paths finish in
     * onActivityResult.
     */
    private void showWallpaperDialog() {
        DialogHelper.showActionSheetArray(this, new String[]{getString(R.string.common_ctrl_camera),getString(R.string.common_ctrl_select_gallery),getString(R.string.common_ctrl_use_default)}, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] items, int position) {
                if (position == 0) {
                    ShootVideoActivity.launch(GroupInfoActivity.this, CacheDirUtil.getCameraDir().getPath(), 2, 4097);
                } else if (position == 1) {
                    GalleryUtil.openGallery(GroupInfoActivity.this, 10);
                } else {
                    ChatBgManager.getInstance().setCustomBackground(groupId, 2, false);
                    LiveBus.get().post(LiveBusKey.CHAT_BG_SET_RESULT, new Object[]{2, groupId, null});
                }
            }
        });
    }
}
