/*
 * Shows the detail of one moment notice passed in as a serialized PostNotice. setupViews decodes
 * two nested JSON layers before binding any view. It then fills in the content, the sender's
 * avatar, optional media, the type, unblock and re-audit times, the reason and dates. The re-audit
 * button opens PostNotificationReAuditActivity. When an appeal succeeds, this screen marks the
 * notice as not re-auditable, broadcasts its message id and closes.
 */
package com.belvelio.sasa.post.business.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.post.MomentNotifyMessageBean;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.db.dao.PostNoticeDao;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.view.HeadImageView;

public class PostNotificationMessageActivity extends BasePostActivity<PostNotificationViewModel> {
    /**
     * These three fields form a chain: the notice's msg is JSON for notificationMsg, whose body is
     * JSON for momentMessage.
     */
    private PostNotice postNotice;
    private PostNotificationMsgBean notificationMsg;
    private MomentNotifyMessageBean momentMessage;

    private TextView contentText;
    private HeadImageView headImage;
    private TextView reAuditButton;
    private TextView timeText;
    private ImageView mediaImage;
    private TextView typeText;
    private LinearLayout unblockTimeLayout;
    private TextView unblockText;
    private LinearLayout reAuditTimeLayout;
    private TextView reAuditTimeText;
    private TextView reasonText;
    private TextView publishedText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_notif_message;
    }

    public static void start(Context ctx, PostNotice notice) {
        Intent intent = new Intent(ctx, PostNotificationMessageActivity.class);
        intent.putExtra("postNotice", notice);
        ctx.startActivity(intent);
    }

    @Override
    public void setupViews() {
        postNotice = (PostNotice) getIntent().getSerializableExtra("postNotice");
        if (postNotice != null)
            notificationMsg = GsonProvider.getGson().fromJson(postNotice.getMsg(), PostNotificationMsgBean.class);

        if (notificationMsg != null)
            momentMessage = GsonProvider.getGson().fromJson(notificationMsg.getBody(), MomentNotifyMessageBean.class);
        // If the extra is missing or either decode gives null, the screen closes before any view
        // lookup, so the code below can rely on postNotice and momentMessage being set.
        if (momentMessage == null) {
            finish();
            return;
        }
        setTitle(R.string.common_label_notification);

        contentText = findViewById(R.id.tv_first_desc);
        headImage = findViewById(R.id.header_img);
        reAuditButton = findViewById(R.id.tv_re_audit);
        reAuditButton.setOnClickListener(this);
        timeText = findViewById(R.id.tv_time);
        mediaImage = findViewById(R.id.iv_image);
        typeText = findViewById(R.id.tv_type_value);
        unblockTimeLayout = findViewById(R.id.ll_unblock_time);
        unblockText = findViewById(R.id.tv_unblock_value);
        reAuditTimeLayout = findViewById(R.id.ll_apply_re_audit_time);
        reAuditTimeText = findViewById(R.id.tv_apply_re_audit_time_value);
        reasonText = findViewById(R.id.tv_reason_value);
        publishedText = findViewById(R.id.tv_published_value);

        contentText.setText(momentMessage.getContent());

        // The avatar comes from the notice's sender fields, not from the decoded message.
        headImage.setHeadImage(postNotice.getFromType(), postNotice.getFromId(), postNotice.getFromHeadStr(), postNotice.getFromActiveType());
        // Re-audit is offered only when reauditable equals 1.
        if (momentMessage.getReauditable() == 1)
            reAuditButton.setVisibility(View.VISIBLE);
        else reAuditButton.setVisibility(View.GONE);
        // Media is shown only for mediaType 1 with a non-empty URL; every other case hides the
        // image.
        if (momentMessage.getMediaType() == 1 && StringUtils2.isNotEmpty(momentMessage.getMediaUrl())) {
            mediaImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithDefault(mediaImage, momentMessage.getMediaUrl());
        } else {
            mediaImage.setVisibility(View.GONE);
        }

        // When typeTip is empty, the layout's own text stays.
        String typeTip = momentMessage.getTypeTip();
        if (StringUtils2.isNotEmpty(typeTip)) {
            typeText.setText(typeTip);
        }

        // The unblock row is made visible only for type 1; for other types it keeps the layout's
        // visibility.
        if (momentMessage.getType() == 1) {
            unblockTimeLayout.setVisibility(View.VISIBLE);
            unblockText.setText(TimeUtil.formatWithPattern(momentMessage.getUnblockTime(), "MM/dd/yyyy HH:mm"));
        }

        // The re-audit time row appears only when the message carries a re-audit time.
        if (StringUtils2.isNotEmpty(momentMessage.getReauditTime())) {
            reAuditTimeLayout.setVisibility(View.VISIBLE);
            reAuditTimeText.setText(TimeUtil.formatWithPattern(momentMessage.getReauditTime(), "MM/dd/yyyy HH:mm"));
        }
        reasonText.setText(momentMessage.getReason());
        // All dates here use the same MM/dd/yyyy HH:mm pattern.
        publishedText.setText(TimeUtil.formatWithPattern(momentMessage.getPublishTime(), "MM/dd/yyyy HH:mm"));

        timeText.setText(TimeUtil.formatWithPattern(momentMessage.getCreateTime(), "MM/dd/yyyy HH:mm"));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // PostNotificationViewModel.onAppealResponse posts this event when an appeal succeeds; a
        // null or false value is ignored.
        LiveBus.getInstance().with("post_appeal_apply_success", Boolean.class).observeEvent(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onApplySuccess((Boolean) o);
            }

            public void onApplySuccess(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    // The stored notice is updated and its msg id sent on
                    // post_appeal_apply_success_msg_id before the screen closes.
                    PostNoticeDao.getInstance().markNotReauditable(postNotice);
                    LiveBus.getInstance().post("post_appeal_apply_success_msg_id", postNotice.getMsgId());
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.tv_re_audit) {
            if (momentMessage != null) {
                // Passes the review id and appeal type from the decoded message; the re-audit
                // screen sends the appeal itself.
                PostNotificationReAuditActivity.start(context, momentMessage.getReviewId(), momentMessage.getAppealType());
            }
        }
    }
}
