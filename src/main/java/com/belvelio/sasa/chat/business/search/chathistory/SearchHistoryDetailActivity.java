/*
 * Shows one searched message on its own screen: the avatar and name of either the sender or the
 * chat target, the date, and the message text with the search keyword highlighted. The message and
 * keyword come from the launching intent and are read in initViews, which runs after the layout is
 * set so that the views can be found.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.os.Bundle;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

public class SearchHistoryDetailActivity extends AbsLifecycleActivity<SearchHistoryViewModel> {
    private MyMessage message;
    private String keyword;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView descView;
    private TextView noticeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepareWindow runs before setContentView, and initViews runs after it because
        // findViewById needs the inflated layout.
        prepareWindow();
        setContentView(R.layout.activity_search_chat_history_detail);
        initViews();
    }

    private void initViews() {
        // The intent must carry a serializable MyMessage under "message", since the code below
        // dereferences it without a check.
        message = (MyMessage) getIntent().getSerializableExtra("message");
        keyword = getIntent().getStringExtra("key");

        setTitleText(StringUtils2.getString(R.string.common_ctrl_detail));
        titleBar2.setup();

        avatarView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);
        descView = findViewById(R.id.tv_desc);
        noticeView = findViewById(R.id.tv_notice);

        // The name field holds a fixed label, while the sender or target name goes into the
        // description field; the same op type 1 and isSend rule used in the result list decides
        // whose details appear.
        nameView.setText("From");
        if (message.getOpType() == 1) {
            if (message.isSend()) {
                ImageUtils.loadAvatar(avatarView, message.getFromUserId(), message.getFromUserImage());
                descView.setText(message.getFromUserName());
            } else {
                ImageUtils.loadAvatar(avatarView, message.getTargetId(), message.getTargetImage());
                descView.setText(message.getTargetName());
            }
        } else {
            ImageUtils.loadAvatar(avatarView, message.getFromUserId(), message.getFromUserImage());
            descView.setText(message.getFromUserName());
        }

        timeView.setText(TimeUtil.formatWithPattern(message.getServerTime(), "yyyy/MM/dd"));
        noticeView.setText(StringUtils2.highlightKeyword(message.getText(), keyword));
    }
}
