/*
 * Shows one group join request taken from a stored notice and lets the user allow or decline it.
 * The notice arrives serialized in the launching intent. initViews fills the text fields, asks the
 * view model for the sender's profile, and sets the buttons from the notice's apply status and end
 * time. Allow and Decline send a reply through one of two view-model calls, chosen by shareType.
 * Once the new status is saved, the view model posts 11 on its size LiveData, which closes the
 * screen; a failed profile load closes it too.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.ClickableLinkSpan;

public class GroupNoticeDetailActivity extends AbsLifecycleActivity<GroupNoticeViewModel> {

    private CircleImageView avatarIv;
    private ImageView genderIv;
    private TextView nameTv;
    private TextView descTv;
    private TextView reasonTv;
    private TextView timeTv;
    private TextView sourceTv;

    private LinearLayout functionLayout;
    private TextView refuseTv;
    private TextView allowTv;

    private MyNotice notice;
    private int shareType;

    /**
     * The notice is stored under the key "bean", and initViews reads it back with
     * getSerializableExtra under the same key.
     */
    public static final void launch(Activity activity, MyNotice notice) {
        activity.startActivity(new Intent(activity, GroupNoticeDetailActivity.class).putExtra("bean", notice));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notes_detail);
        initViews();
    }

    private void initViews() {
        notice = (MyNotice) getIntent().getSerializableExtra("bean");
        // The notice must be present: it is dereferenced right away. Type 106 gives shareType 1,
        // which picks the scan-share wording and the reply call that also carries the share user
        // id; any other type gives 0.
        shareType = (notice.getType() == 106) ? 1 : 0;
        setTitle(StringUtils2.getString(R.string.chat_txt_join_application));
        avatarIv = findViewById(R.id.iv_img);
        genderIv = findViewById(R.id.iv_sex);
        nameTv = findViewById(R.id.tv_name);
        descTv = findViewById(R.id.tv_desc);
        reasonTv = findViewById(R.id.tv_reason);
        timeTv = findViewById(R.id.tv_time);
        sourceTv = findViewById(R.id.tv_source);

        functionLayout = findViewById(R.id.ll_function);
        refuseTv = findViewById(R.id.tv_refuse);
        allowTv = findViewById(R.id.tv_allow);

        findViewById(R.id.ll_person).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        findViewById(R.id.tv_allow).setOnClickListener(this);

        reasonTv.setText(notice.getText());

        // The movement method lets the ClickableLinkSpan inside the text receive taps. The
        // transparent highlight stops a coloured box from showing while the link is pressed.
        sourceTv.setText(buildShareText(shareType));
        sourceTv.setMovementMethod(LinkMovementMethod.getInstance());
        sourceTv.setHighlightColor(Color.TRANSPARENT);

        // Long.valueOf throws if the server time is not numeric; the catch then leaves the time
        // view empty instead of crashing the screen.
        try {
            timeTv.setText(TimeUtil.formatDate(Long.valueOf(notice.getServerTime())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result arrives later through friendLiveData into bindFriend. The sender id is turned
        // into a String by concatenation.
        viewModel.loadFriendInfo(notice.getFromId() + "");

        updateButtons();
    }

    /**
     * refuseTv serves both as the Decline button and as a status label. Statuses are tested in
     * order, so a settled status 1 or 2 wins over expiry. An end time of 0 skips the expiry check.
     * For example, status 0 with end 1000 and server seconds 1200 shows Expired and hides Allow;
     * only the final branch shows Allow. This runs only once, because a completed reply closes the
     * screen.
     */
    private void updateButtons() {
        functionLayout.setVisibility(View.VISIBLE);
        refuseTv.setVisibility(View.VISIBLE);
        allowTv.setVisibility(View.GONE);

        long end = notice.optEndTime();
        if (notice.getApplyStatus() == 1) {
            refuseTv.setText(StringUtils2.getString(R.string.common_ctrl_allowed));
        } else if (notice.getApplyStatus() == 2) {
            refuseTv.setText(StringUtils2.getString(R.string.common_ctrl_declined));
        } else if (notice.getApplyStatus() == 3 || (end != 0 && TimeUtil.serverSeconds() > end)) {
            refuseTv.setText(StringUtils2.getString(R.string.common_ctrl_expired));
        } else {
            refuseTv.setText(StringUtils2.getString(R.string.common_ctrl_decline));
            allowTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // notifyFinish posts 11 after the new status is saved; handleResult closes the screen only
        // on that value.
        viewModel.getSizeLiveData().observe(this, this::handleResult);
        viewModel.getFriendLiveData().observe(this, this::bindFriend);
    }

    private void handleResult(Integer integer) {
        if (integer == 11) {
            finish();
        }
    }

    /**
     * A null friend is what onFriendInfoResponse posts on failure, so the screen closes. Gender 1
     * and 2 pick an icon; any other value hides it.
     */
    private void bindFriend(Friend friend) {
        if (friend == null) {
            finish();
            return;
        }
        ImageUtils.loadAvatar(avatarIv, friend.getUserId(), friend.getImage());
        if (friend.getGender() == 1) {
            genderIv.setImageResource(R.drawable.me_icon_profile_man);
        } else if (friend.getGender() == 2) {
            genderIv.setImageResource(R.drawable.me_icon_profile_woman);
        } else {
            genderIv.setVisibility(View.GONE);
        }
        nameTv.setText(friend.getNickname());
        descTv.setText(friend.getRegion());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.tv_refuse) {
            // A settled or expired notice hides Allow; the decline view then only shows its status.
            if (allowTv.getVisibility() != View.VISIBLE) {
                return;
            }
            //1拒绝
            if (shareType == 1) {
                // Action 1 is decline; the view model stores status 2 for it on success. The share
                // variant differs only by passing the share user id.
                viewModel.sendGroupReplyWithShare(notice, notice.getFromId() + "", notice.getFromNickName(),
                        notice.getFromHeadImg(), notice.optGroupId(), notice.optGroupName(), notice.getMsgId(), notice.optShareUserId(), 1);
            } else {
                viewModel.sendGroupReply(notice, notice.getFromId() + "", notice.getFromNickName(),
                        notice.getFromHeadImg(), notice.optGroupId(), notice.optGroupName(), notice.getMsgId(), 1);
            }
        } else if (clickedViewId == R.id.tv_allow) {//0同意
            // Allow does nothing without a group id, while Decline has no such check.
            if (TextUtils.isEmpty(notice.optGroupId())) {
                return;
            }
            if (shareType == 1) {
                viewModel.sendGroupReplyWithShare(notice, notice.getFromId() + "", notice.getFromNickName(),
                        notice.getFromHeadImg(), notice.optGroupId(), notice.optGroupName(), notice.getMsgId(), notice.optShareUserId(), 0);
            } else {
                viewModel.sendGroupReply(notice, notice.getFromId() + "", notice.getFromNickName(),
                        notice.getFromHeadImg(), notice.optGroupId(), notice.optGroupName(), notice.getMsgId(), 0);
            }
        } else if (clickedViewId == R.id.ll_person) {
            // Opens the sender's profile in the context of this notice's group.
            V2UserProfileActivity.start(activity, notice.getFromId(), notice.optGroupId());
        }
    }

    /**
     * The clickable span covers the last name.length() characters, so the name must end the
     * formatted string. For example, with text "Invited by Ann" (14 chars) and name "Ann", the
     * span runs from 11 to 14. The concatenation with "" turns a null name into the text "null",
     * so length() never fails.
     */
    private Spannable buildShareText(int shareType) {
        String name = notice.optShareUserName() + "";
        String userId = notice.optShareUserId();
        String text;
        if (shareType == 1) {
            text = StringUtils2.formatString(R.string.chat_txt_scan_share_by, name);
        } else {
            text = StringUtils2.formatString(R.string.chat_txt_invite_by, name);
        }

        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableLinkSpan(this, userId, userClickCallback), text.length() - name.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * This field initializer runs at construction, before onCreate, so it is set when
     * buildShareText uses it. The callback only logs the tapped value through LogUtils, and the
     * cast in showToast needs that value to be a String.
     */
    private ClickableLinkSpan.SpanClickListener userClickCallback = o -> {
        showToast(o);
    };

    private static void showToast(Object obj) {
        LogUtils.logFormatted((String) obj);
    }
}
