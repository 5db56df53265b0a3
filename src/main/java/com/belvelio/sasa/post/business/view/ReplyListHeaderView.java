/*
 * Header for a reply list that shows a comment's content, with its hints and labels, plus a
 * formatted count of its replies.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;

public class ReplyListHeaderView extends ConstraintLayout {

    private PostTextViewAtLabel contentView;
    private TextView replyCountView;

    public ReplyListHeaderView(Context context) {
        this(context, null);
    }

    public ReplyListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this view as root before initViews, because initViews looks the children
        // up on this view.
        LayoutInflater.from(context).inflate(R.layout.view_reply_list_header, this, true);
        initViews();
    }

    private void initViews() {
        contentView = findViewById(R.id.tv_comment_content);
        replyCountView = findViewById(R.id.tv_reply_count);
    }

    public void bind(CommentBean bean) {
        // Content, hints and labels go together to PostTextViewAtLabel, which renders them in one
        // call.
        contentView.setTextWithHints(bean.getContent(), bean.getHintList(), bean.getLabelList());
        // The total reply count is the format argument for the post_all_replise_count string
        // resource.
        replyCountView.setText(String.format(StringUtils2.getString(R.string.post_all_replise_count), bean.getTotalReply()));
    }
}
