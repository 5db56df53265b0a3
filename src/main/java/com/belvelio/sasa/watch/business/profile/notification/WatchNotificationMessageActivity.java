/*
 * Displays the details of one watch notification passed in through the Intent and lets the user
 * open a re-audit request for it. start packs the bean and a message id as extras, and initViews
 * reads them back, binds every view and fills each one from the bean. When no bean arrived, the
 * screen closes at once. The re-audit button hands the bean's review id and appeal type, plus the
 * message id, to WatchNotificationReAuditActivity. A true "watch_appeal_apply_success" bus event
 * closes this screen; the re-audit screen listens for the same key, so a successful appeal closes
 * both.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.watch.WatchNotifyMessageBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;

/**
 * 手表通知详情界面
 */
public class WatchNotificationMessageActivity extends BaseWatchActivity<NotificationViewModel> {

    private WatchNotifyMessageBean notifyMessage;
    private String messageId;

    private ImageView headerImg;
    private TextView reAuditView;
    private TextView tvFirstDesc;
    private TextView timeView;
    private ImageView mediaImg;
    private TextView typeValueView;

    private TextView reasonValueView;
    private TextView publishedValueView;

    private TextView unblockValueView;
    private LinearLayout unblockTimeLayout;

    private LinearLayout reAuditTimeLayout;
    private TextView reAuditTimeValueView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_notif_message;
    }

    /**
     * The bean goes in as a Serializable extra under "postNotice" and initViews reads it back with
     * getSerializableExtra, so the key strings here and there must stay in step.
     */
    public static void start(Context context, WatchNotifyMessageBean notifyMessage, String messageId) {
        Intent intent = new Intent(context, WatchNotificationMessageActivity.class);
        intent.putExtra("postNotice", notifyMessage);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        notifyMessage = (WatchNotifyMessageBean) getIntent().getSerializableExtra("postNotice");
        messageId = getIntent().getStringExtra("messageId");

        setTitle(R.string.common_label_notification);

        tvFirstDesc = findViewById(R.id.tv_first_desc);
        headerImg = findViewById(R.id.header_img);
        reAuditView = findViewById(R.id.tv_re_audit);
        reAuditView.setOnClickListener(this);

        timeView = findViewById(R.id.tv_time);

        mediaImg = findViewById(R.id.iv_image);

        typeValueView = findViewById(R.id.tv_type_value);

        reasonValueView = findViewById(R.id.tv_reason_value);

        publishedValueView = findViewById(R.id.tv_published_value);

        unblockValueView = findViewById(R.id.tv_unblock_value);
        unblockTimeLayout = findViewById(R.id.ll_unblock_time);

        reAuditTimeLayout = findViewById(R.id.ll_apply_re_audit_time);
        reAuditTimeValueView = findViewById(R.id.tv_apply_re_audit_time_value);



        // Without a bean there is nothing to show, so the activity finishes; every check below can
        // then call the bean's getters directly.
        if (notifyMessage == null) {
            finish();
            return;
        }

        // Each text field below is set only when its value is non-empty; otherwise the view keeps
        // whatever text the layout gives it.
        if (StringUtils2.isNotEmpty(notifyMessage.getContent())) {
            tvFirstDesc.setText(notifyMessage.getContent());
        }

        // The re-audit button shows only when the reauditable flag is exactly 1; any other value,
        // including 0, hides it.
        if (notifyMessage.getReauditable() == 1) {
            reAuditView.setVisibility(View.VISIBLE);
        } else {
            reAuditView.setVisibility(View.GONE);
        }

        // The image is shown only for media type 1 with a non-empty URL, so any other type, or a
        // missing URL, hides the ImageView.
        if (notifyMessage.getMediaType() == 1 && StringUtils2.isNotEmpty(notifyMessage.getMediaUrl())) {
            mediaImg.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithDefault(mediaImg, notifyMessage.getMediaUrl());
        } else {
            mediaImg.setVisibility(View.GONE);
        }

        String typeTip = notifyMessage.getTypeTip();
        if (StringUtils2.isNotEmpty(typeTip)) {
            typeValueView.setText(typeTip);
        }
        // For type 1 the unblock-time row is made visible and filled; for other types it keeps the
        // visibility the layout defines, since nothing here hides it. The reaudit-time row below
        // follows the same pattern, keyed on a non-empty reaudit time.
        if (notifyMessage.getType() == 1) {
            unblockTimeLayout.setVisibility(View.VISIBLE);
            // All four times on this screen go through TimeUtil with the same "MM/dd/yyyy HH:mm"
            // pattern.
            unblockValueView.setText(TimeUtil.formatWithPattern(notifyMessage.getUnblockTime(), "MM/dd/yyyy HH:mm"));
        }

        if (StringUtils2.isNotEmpty(notifyMessage.getReauditTime())) {
            reAuditTimeLayout.setVisibility(View.VISIBLE);
            reAuditTimeValueView.setText(TimeUtil.formatWithPattern(notifyMessage.getReauditTime(), "MM/dd/yyyy HH:mm"));
        }

        if (StringUtils2.isNotEmpty(notifyMessage.getReason())) {
            reasonValueView.setText(notifyMessage.getReason());
        }

        if (StringUtils2.isNotEmpty(notifyMessage.getPublishTime())) {
            publishedValueView.setText(TimeUtil.formatWithPattern(notifyMessage.getPublishTime(), "MM/dd/yyyy HH:mm"));
        }

        if (StringUtils2.isNotEmpty(notifyMessage.getCreateTime())) {
            timeView.setText(TimeUtil.formatWithPattern(notifyMessage.getCreateTime(), "MM/dd/yyyy HH:mm"));
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Only a non-null true value closes the screen; false or null leaves it open.
        LiveBus.getDefault().with("watch_appeal_apply_success", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                onApplySuccess(value);
            }

            public void onApplySuccess(@Nullable Boolean success) {
                if (success != null && success) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.tv_re_audit) {
            // notifyMessage is null only when initViews finished early; the check keeps a late
            // click from dereferencing it.
            if (notifyMessage != null) {
                WatchNotificationReAuditActivity.start(context, notifyMessage.getReviewId(), notifyMessage.getAppealType(), messageId);
            }
        }
    }
}
