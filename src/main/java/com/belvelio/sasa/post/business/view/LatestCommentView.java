/*
 * Shows the first comment of a list together with up to two of its replies, and turns taps on
 * avatars and comment rows into Callback calls. setCommentData fills the views and chooses which
 * reply rows are visible, while onClick reads back the stored commentList when a tap happens, so
 * it always works on the list passed in last. Taps on a user's own reply are dropped, using the
 * logged-in user id from UserCookies.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;

import java.util.List;

public class LatestCommentView extends ConstraintLayout implements View.OnClickListener {
    private Context context;

    private List<CommentBean> commentList;
    private CommentBean comment;

    /**
     * The reply rows are toggled as whole units by updateReplyVisibility: twoLayout goes with the
     * first reply and thirdLayout with the second.
     */
    private LinearLayout oneLayout, twoLayout, thirdLayout, firstCommentLayout, firstReplyLayout, secondReplyLayout;
    private HeadImageView headIcon, firstReplyIcon, secondReplyIcon;
    private TextView secondReplyUserName, mainUserName, firstReplyUserName;
    private PostTextViewAtLabel firstReplyComment, secondReplyComment, mainComment;

    /**
     * Avatar taps pass the tapped author's uid and user type. Row taps pass the article id, the
     * comment id, the reply's own id and the nickname being answered. The reply id is an empty
     * string when the top comment itself is answered.
     */
    public interface Callback {
        void onUserIconClick(String userId, int userType);

        void onReplyClick(String articleId, String commentId, String replyCommentId, String toNickName);
    }

    /**
     * This field is package-private, so code in the same package can set it without going through
     * setCallback.
     */
    Callback callback;

    public LatestCommentView(Context context) {
        this(context, null);
    }

    public LatestCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated straight into this view, so initViews must run first to find the
     * children before bindClickListeners registers on them.
     */
    public LatestCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_post_latest_comment, this, true);
        initViews();
        bindClickListeners();
    }

    /**
     * All six views share this object as their listener, and onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        headIcon.setOnClickListener(this);
        firstCommentLayout.setOnClickListener(this);
        firstReplyIcon.setOnClickListener(this);
        firstReplyLayout.setOnClickListener(this);
        secondReplyIcon.setOnClickListener(this);
        secondReplyLayout.setOnClickListener(this);
    }

    private void initViews() {
        oneLayout = findViewById(R.id.ll_one);
        firstCommentLayout = findViewById(R.id.ll_first_comment);
        headIcon = findViewById(R.id.img_user_icon);
        mainUserName = findViewById(R.id.tv_user_name);
        mainComment = findViewById(R.id.tv_main_comment);
        twoLayout = findViewById(R.id.ll_two);
        firstReplyLayout = findViewById(R.id.ll_first_reply);
        firstReplyIcon = findViewById(R.id.img_user_icon_reply_first);
        firstReplyComment = findViewById(R.id.tv_reply_comment_first);
        firstReplyUserName = findViewById(R.id.tv_user_name_reply_first);

        thirdLayout = findViewById(R.id.ll_third);
        secondReplyLayout = findViewById(R.id.ll_second_reply);
        secondReplyIcon = findViewById(R.id.img_user_icon_reply_second);
        secondReplyComment = findViewById(R.id.tv_reply_comment_second);
        secondReplyUserName = findViewById(R.id.tv_user_name_reply_second);
    }

    /**
     * With a null or empty list the view is hidden and commentList keeps its previous value. Only
     * element 0 is ever displayed: a list of three comments shows just the first.
     */
    public void setCommentData(List<CommentBean> commentList) {
        if (commentList != null && commentList.size() > 0){
            this.commentList = commentList;
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
            return;
        }
        comment = this.commentList.get(0);
        // A null first comment returns with the view visible and its child views still showing
        // whatever was bound before.
        if (comment == null) return;
        headIcon.setHeadImage(comment.getUserType(), comment.getFromUid(), comment.getFromUimg(), comment.getActiveType());
        mainUserName.setText(comment.getFromUnickname());
        mainComment.setTextWithHints(comment.getContent(), comment.getHintList(), comment.getLabelList());
        // A null reply list is handled like an empty one, which hides both reply rows.
        List<ReplyCommentBean> replyList = comment.getReplyList();
        if (replyList != null) {
            int replySize = replyList.size();
            updateReplyVisibility(replySize);
            if (replySize > 0) {
                bindReplies(replySize, replyList);
            }
        } else {
            updateReplyVisibility(0);
        }
    }

    /**
     * 绑定回复数据
     */
    private void bindReplies(int replySize, List<ReplyCommentBean> replyList) {
        // Only the first two replies are bound. With five replies, both rows are filled and the
        // other three are ignored. Rows hidden for smaller counts keep their old text.
        if (replySize >= 1) {
            ReplyCommentBean reply = replyList.get(0);
            firstReplyIcon.setHeadImage(reply.getUserType(), reply.getFromUid(), reply.getFromUimg(), reply.getActiveType());
            firstReplyUserName.setText(reply.getFromUnickname());
            bindReplyContent(firstReplyComment, reply);
        }
        if (replySize >= 2) {
            ReplyCommentBean reply = replyList.get(1);
            secondReplyIcon.setHeadImage(reply.getUserType(), reply.getFromUid(), reply.getFromUimg(), reply.getActiveType());
            secondReplyUserName.setText(reply.getFromUnickname());
            bindReplyContent(secondReplyComment, reply);
        }
    }

    private void bindReplyContent(PostTextViewAtLabel textView, ReplyCommentBean reply) {
        String prefix = "@" + reply.getReplyNickName() + " ";
        textView.setTextWithHints(
                prefix + reply.getContent(),
                PostSpanConverter.buildHintsWithNick(
                        reply.getHintList(), reply.getReplyNickName(),
                        reply.getReplyUserId(), reply.getReplyUserType()
                ),
                PostSpanConverter.buildLabelsWithPrefix(
                        reply.getLabelList(), reply.getReplyNickName()
                ));
    }

    /**
     * 根据回复数量动态更新可见性
     */
    private void updateReplyVisibility(int replySize) {
        // A count of 0 hides both rows, 1 shows only twoLayout, and any count of 2 or more shows
        // both.
        if (replySize >= 2) {
            twoLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(VISIBLE);
        } else if (replySize == 1) {
            twoLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(GONE);
        } else {
            twoLayout.setVisibility(GONE);
            thirdLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a callback every tap is ignored. Otherwise each branch indexes
        // commentList.get(0) and its reply list at tap time.
        if (callback == null) return;
        if (view.getId() == R.id.img_user_icon) {
            callback.onUserIconClick(commentList.get(0).getFromUid(), commentList.get(0).getUserType());
        } else if (view.getId() == R.id.img_user_icon_reply_first) {
            callback.onUserIconClick(commentList.get(0).getReplyList().get(0).getFromUid(), commentList.get(0).getReplyList().get(0).getUserType());
        } else if (view.getId() == R.id.img_user_icon_reply_second) {
            callback.onUserIconClick(commentList.get(0).getReplyList().get(1).getFromUid(), commentList.get(0).getReplyList().get(1).getUserType());
        } else if (view.getId() == R.id.ll_first_comment || view.getId() == R.id.tv_main_comment) {
            // The empty replyCommentId and the comment author's nickname mark a reply to the
            // top-level comment itself.
            callback.onReplyClick(commentList.get(0).getArticleId(), commentList.get(0).getCommentId(), "", commentList.get(0).getFromUnickname());
        } else if (view.getId() == R.id.ll_first_reply) {
            // Tapping a reply you wrote yourself does nothing: the logged-in user id is compared
            // with the first reply's author uid.
            if (UserCookies.getUserInfo().getUserId().equals(commentList.get(0).getReplyList().get(0).getFromUid())) {
                return;
            }
            callback.onReplyClick(commentList.get(0).getArticleId(), commentList.get(0).getCommentId(),
                    commentList.get(0).getReplyList().get(0).getReplyCommentId(), commentList.get(0).getReplyList().get(0).getFromUnickname());
        } else if (view.getId() == R.id.ll_second_reply) {
            // The same self-reply check is applied to the second reply.
            if (UserCookies.getUserInfo().getUserId().equals(commentList.get(0).getReplyList().get(1).getFromUid())) {
                return;
            }
            callback.onReplyClick(commentList.get(0).getArticleId(), commentList.get(0).getCommentId(),
                    commentList.get(0).getReplyList().get(1).getReplyCommentId(), commentList.get(0).getReplyList().get(1).getFromUnickname());
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * It can be set at any time, and taps arriving before it is set are dropped.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
