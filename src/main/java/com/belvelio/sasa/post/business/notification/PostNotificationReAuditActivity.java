/*
 * Collects the text of an appeal and submits it through PostNotificationViewModel.applyAppeal,
 * with the review id and appeal type received as extras. A live counter shows how much of the
 * 1000-character limit is in use. The screen closes when the appeal-success LiveBus event arrives.
 */
package com.belvelio.sasa.post.business.notification;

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
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;

public class PostNotificationReAuditActivity extends BasePostActivity<PostNotificationViewModel> {
    private AppCompatEditText contentEdit;
    private TextView countText;
    private String reviewId;
    private int appealType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_notif_message_reaudit;
    }

    public static void start(Context ctx, String reviewId, int appealType) {
        Intent intent = new Intent(ctx, PostNotificationReAuditActivity.class);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("appealType", appealType);
        ctx.startActivity(intent);
    }

    @Override
    public void setupViews() {
        setTitle(R.string.post_txt_notify_re_audit);
        titleBar2.setBackIcon(R.drawable.post_close_black);
        reviewId = getIntent().getStringExtra("reviewId");
        // appealType falls back to -1 when the extra is absent and is passed to the request
        // unchanged.
        appealType = getIntent().getIntExtra("appealType", -1);

        findViewById(R.id.tv_re_audit).setOnClickListener(this);
        countText = findViewById(R.id.tv_count);
        countText.setText("0/1000");
        contentEdit = findViewById(R.id.et_post);
        // The filter enforces the 1000 limit; the counter only reports it.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the trimmed text, so a field holding six characters with two
                // leading and two trailing spaces shows 2/1000.
                countText.setText(contentEdit.getText().toString().trim().length()
                        + "/1000");
            }
        });

        // Opens the keyboard on the input as soon as the views are ready.
        EmoticonsKeyboardUtils.openSoftKeyboard(contentEdit);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // This is the same event the message detail screen observes, so a successful appeal closes
        // both screens if both are open.
        LiveBus.getInstance().with("post_appeal_apply_success", Boolean.class).observeEvent(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onApplySuccess((Boolean) o);
            }

            public void onApplySuccess(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == R.id.tv_re_audit) {
            Editable text = contentEdit.getText();
            if (text != null) {
                String content = text.toString();

                // The untrimmed text is sent when StringUtils2 reports it non-empty; loading and
                // the outcome are handled by applyAppeal.
                if (StringUtils2.isNotEmpty(content)) {
                    viewModel.applyAppeal(reviewId, appealType, content);
                }
            }
        }
    }
}
