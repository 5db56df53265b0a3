/*
 * Moment settings screen that maps each ItemLayout switch to a server setting and opens the hide,
 * block and comment screens from its rows. setupViews finds the views, binds listeners, then calls
 * showTagSettings, which asks PostSettingViewModel to load settings. The loaded bean reaches
 * bindSettings through observeViewModel. A toggle goes through onCheckChange, which records the
 * switch in pendingItem and sends updateSwitch; when the update fails, the view model posts the
 * opposite value and applyPendingSwitch puts the switch back. onPause broadcasts the homepage flag
 * once settings exist.
 */
package com.belvelio.sasa.post.business.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.MomentSettingBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;

public class PostSettingActivity extends BasePostActivity<PostSettingViewModel> implements ItemLayout.OnCheckedChangeListener {

    private TitleBar settingTitleBar;

    private ItemLayout followMeItem;
    private ItemLayout allowDirectItem;
    private ItemLayout likesNotificationItem;
    private ItemLayout commentMyPostItem;
    private ItemLayout replyMyCommentItem;
    private ItemLayout tagNotificationItem;
    private ItemLayout shareNotificationItem;
    private ItemLayout viewBlockItem;
    private ItemLayout followVerificationItem;
    private ItemLayout followingOnlyItem;
    private ItemLayout viewFollowingDetailsItem;
    private ItemLayout hideMyMomentsItem;
    private ItemLayout hideTheirMomentsItem;
    private ItemLayout viewMyMomentsItem;
    private ItemLayout viewCommentItem;
    LinearLayout customerServiceLayout;

    /**
     * Last bean received from the server. It stays null until the first load succeeds, and onPause
     * posts nothing while it is null.
     */
    private MomentSettingBean momentSetting;
    /**
     * Uses the server convention of 1 for on and 2 for off. It is seeded from the loaded bean and
     * then follows the view-my-moments switch; it stays null until one of those sets it.
     */
    private Integer homepageFlag;
    /**
     * Switch most recently toggled. Only one is remembered, so a rollback result always lands on
     * whichever switch was toggled last.
     */
    private ItemLayout pendingItem;
    private TextView tagSettingText;
    private ItemLayout followOnlyTagYouItem;
    private ItemLayout reviewTagsItem;

    /**
     * Reveals the tag section and starts the settings request. It is called last in setupViews so
     * that the response arrives after every view has been found and bound.
     */
    private void showTagSettings() {
        tagSettingText.setVisibility(View.VISIBLE);
        followOnlyTagYouItem.setVisibility(View.VISIBLE);
        reviewTagsItem.setVisibility(View.VISIBLE);
        viewModel.loadMomentSetting();
    }

    /**
     * Switches report to onCheckChange through this activity. Navigation rows use
     * ThrottledClickListener with an empty onRapidClick, so clicks that listener classes as rapid
     * do nothing.
     */
    private void bindListeners() {

        allowDirectItem.setOnCheckedChangeListener(this);
        followMeItem.setOnCheckedChangeListener(this);
        likesNotificationItem.setOnCheckedChangeListener(this);
        commentMyPostItem.setOnCheckedChangeListener(this);
        replyMyCommentItem.setOnCheckedChangeListener(this);
        tagNotificationItem.setOnCheckedChangeListener(this);
        shareNotificationItem.setOnCheckedChangeListener(this);
        viewBlockItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onRapidClick(View v) {

            }

            @Override
            protected void onClickAccepted(View v) {
                // Block, hide-my-moments and hide-their-moments rows all open
                // PostHideMomentsActivity and differ only in the extra they pass; here both the
                // key and the value are "block".
                Intent intent = new Intent(v.getContext(), PostHideMomentsActivity.class);
                intent.putExtra("block", "block");
                startActivity(intent);
            }
        });
        followVerificationItem.setOnCheckedChangeListener(this);
        followingOnlyItem.setOnCheckedChangeListener(this);
        viewFollowingDetailsItem.setOnCheckedChangeListener(this);

        hideMyMomentsItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onRapidClick(View v) {

            }

            @Override
            protected void onClickAccepted(View v) {
                Intent intent = new Intent(v.getContext(), PostHideMomentsActivity.class);
                intent.putExtra("hide_my_moments", "hide_my_moments");
                startActivity(intent);
            }
        });
        hideTheirMomentsItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onRapidClick(View v) {

            }

            @Override
            protected void onClickAccepted(View v) {
                Intent intent = new Intent(v.getContext(), PostHideMomentsActivity.class);
                intent.putExtra("hide_their_moments", "hide_their_moments");
                startActivity(intent);
            }
        });

        viewMyMomentsItem.setOnCheckedChangeListener(this);

        viewCommentItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onRapidClick(View v) {

            }

            @Override
            protected void onClickAccepted(View v) {
                // The comment row opens a separate screen instead of toggling, so it takes a click
                // listener rather than the check listener.
                PostSettingCommentActivity.launch(v.getContext());
            }
        });

        followOnlyTagYouItem.setOnCheckedChangeListener(this);
        reviewTagsItem.setOnCheckedChangeListener(this);

    }

    @Override
    public void setupViews() {
        settingTitleBar = findViewById(R.id.titleBar);
        settingTitleBar.setTitle(StringUtils2.getString(R.string.post_txt_moment_setting));
        settingTitleBar.setLeftText("").setOnClickListener(this);

        followMeItem = findViewById(R.id.il_follow_me);
        allowDirectItem = findViewById(R.id.il_allow_direct);

        // Business users do not see the direct-message switch, but it is still found, bound and
        // filled by bindSettings.
        if (PostPrefs.getInstance().isBusinessUser()) {
            allowDirectItem.setVisibility(View.GONE);
        }

        likesNotificationItem = findViewById(R.id.il_likes_notification);
        commentMyPostItem = findViewById(R.id.il_comment_my_post);
        replyMyCommentItem = findViewById(R.id.il_reply_my_comment);
        tagNotificationItem = findViewById(R.id.il_tag_notification);
        shareNotificationItem = findViewById(R.id.il_share_notification);
        viewBlockItem = findViewById(R.id.il_view_block);
        followVerificationItem = findViewById(R.id.il_follow_verification);
        followingOnlyItem = findViewById(R.id.il_fendano_friend_following_only);
        viewFollowingDetailsItem = findViewById(R.id.il_view_my_following_details);
        hideMyMomentsItem = findViewById(R.id.il_view_hide_my_moments);
        hideTheirMomentsItem = findViewById(R.id.il_view_hide_their_moments);
        viewMyMomentsItem = findViewById(R.id.il_view_my_moments);
        viewCommentItem = findViewById(R.id.il_view_comment);
        customerServiceLayout = findViewById(R.id.lly_customer_service);
        customerServiceLayout.setOnClickListener(this);

        // The customer-service row is shown only when AppConfig.enableFriendRequest is set; its
        // click listener is attached either way.
        if (AppConfig.enableFriendRequest) {
            customerServiceLayout.setVisibility(View.VISIBLE);
        } else {
            customerServiceLayout.setVisibility(View.GONE);
        }

        tagSettingText = findViewById(R.id.tv_tag_setting);
        followOnlyTagYouItem = findViewById(R.id.il_follow_only_tag_you);
        reviewTagsItem = findViewById(R.id.il_review_tags);
        // bindListeners dereferences every item field, so it must run after all the findViewById
        // calls above.
        bindListeners();
        showTagSettings();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PostSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the in-app web view with user id and token cookies, using the address stored under
        // "CustomerService" in PrefsStore with "?type=3" appended.
        if (v.getId() == R.id.lly_customer_service) {
            InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                    .setSupportUidAndTokenCookie(true)
                    .setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                    .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=3"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_setting;
    }

    @Override
    public void onCheckChange(ItemLayout item, CompoundButton buttonView, boolean isChecked) {
        // A checked switch gives 1 and an unchecked one gives 2, the same values updateSwitch
        // sends. For example, turning view-my-moments off sets homepageFlag to 2 before the
        // request goes out.
        if (item == viewMyMomentsItem) {
            homepageFlag = isChecked ? 1 : 2;
        }
        pendingItem = item;
        // The view model turns the item's view id into the server key, so each switch's id has to
        // be one that updateSwitch recognises.
        viewModel.updateSwitch(item.getId(), isChecked);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getMomentSettingData().observe(this, momentSettingBean -> bindSettings(momentSettingBean));
        // In the view model shown, switchResult is posted only when an update fails, and it
        // carries the value to restore.
        viewModel.getSwitchResult().observe(this, result -> applyPendingSwitch(result));
    }

    /**
     * Detaches the listener around setChecked so that restoring the switch does not send a new
     * update. A result of 1 checks the switch and any other value unchecks it. For example,
     * turning view-my-moments on sends 1; if that fails, the result is 2, so the switch is
     * unchecked and homepageFlag goes back to 2.
     */
    private void applyPendingSwitch(Integer result) {
        if (pendingItem != null) {
            pendingItem.setOnCheckedChangeListener(null);
            pendingItem.setChecked(result == 1);
            if (pendingItem == viewMyMomentsItem) {
                homepageFlag = result;
            }
            pendingItem.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Stores the bean, which enables the onPause broadcast, then sets each switch on only when its
     * field equals 1, so 2 or any other value shows as off. homepageFlag copies the raw homepage
     * value rather than the 1-or-2 derived from the switch.
     */
    private void bindSettings(MomentSettingBean momentSetting) {
        this.momentSetting = momentSetting;
        followMeItem.setChecked(momentSetting.getFollowMe() == 1);
        allowDirectItem.setChecked(momentSetting.getAllowDirectMessages() == 1);
        likesNotificationItem.setChecked(momentSetting.getLikeMe() == 1);
        commentMyPostItem.setChecked(momentSetting.getCommentMe() == 1);
        replyMyCommentItem.setChecked(momentSetting.getReplyComment() == 1);
        tagNotificationItem.setChecked(momentSetting.getTagMe() == 1);
        shareNotificationItem.setChecked(momentSetting.getShareMe() == 1);
        followVerificationItem.setChecked(momentSetting.getFollowValue() == 1);
        followingOnlyItem.setChecked(momentSetting.getFollowType() == 1);
        viewFollowingDetailsItem.setChecked(momentSetting.getFollowLook() == 1);

        viewMyMomentsItem.setChecked(momentSetting.getHomepage() == 1);
        homepageFlag = momentSetting.getHomepage();
        followOnlyTagYouItem.setChecked(momentSetting.getFollowerTagMe() == 1);
        reviewTagsItem.setChecked(momentSetting.getAuditTag() == 1);
    }

    /**
     * Posts the homepage flag on every pause, but only after settings have loaded. The value follows
     * the view-my-moments switch, including toggles made on this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != momentSetting) {
            LiveBus.getInstance().post("post_close_my_moments_flags", homepageFlag);
        }

    }
}
