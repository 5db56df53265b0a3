/*
 * Collects the user's free-text appeal for a reviewed item and submits it through the view model.
 * start passes the review id, appeal type and message id as extras, and initViews reads them back
 * before setting up a 1000-character input with a live counter and opening the keyboard. The
 * submit button sends the text with those ids to appealReview. A true "watch_appeal_apply_success"
 * bus event closes the screen.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;

import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;

/**
 * 手表通知申请复审界面
 */
public class WatchNotificationReAuditActivity extends BaseWatchActivity<NotificationViewModel> {

    private AppCompatEditText contentEdit;
    private TextView countView;
    private String reviewId;
    private int appealType;
    private String messageId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_notif_message_reaudit;
    }

    public static void start(Context context, String reviewId, int appealType, String messageId) {
        Intent intent = new Intent(context, WatchNotificationReAuditActivity.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("appealType", appealType);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        setTitle(R.string.post_txt_notify_re_audit);
        titleBar.setLeftImage(R.drawable.post_close_black);

        reviewId = getIntent().getStringExtra("reviewId");
        // appealType is -1 when the extra is missing, and that value is passed to appealReview as
        // is.
        appealType = getIntent().getIntExtra("appealType", -1);
        messageId = getIntent().getStringExtra("messageId");

        findViewById(R.id.tv_re_audit).setOnClickListener(this);

        countView = findViewById(R.id.tv_count);
        countView.setText("0/1000");

        contentEdit = findViewById(R.id.et_post);
        // LengthFilter caps the stored text at 1000 characters, matching the limit shown in the
        // counter.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter counts the trimmed text, so leading and trailing spaces are left
                // out: "  hi " holds five characters but displays 2/1000.
                countView.setText(contentEdit.getText().toString().trim().length() + "/1000");
            }
        });
        EmoticonsKeyboardUtils.openSoftKeyboard(contentEdit);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Only a non-null true value finishes the screen; false or null leaves it open with the
        // typed text intact.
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
            Editable editable = contentEdit.getText();
            if (editable != null) {
                String str = editable.toString();
                // The raw text is sent, not the trimmed form the counter shows; an empty field
                // sends nothing and gives no feedback.
                if (StringUtils2.isNotEmpty(str)) {
                    viewModel.appealReview(reviewId, appealType, str, messageId);
                }
            }
        }
    }

}
