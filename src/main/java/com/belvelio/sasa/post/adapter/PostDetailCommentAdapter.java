/*
 * Feeds a grouped RecyclerView for a post detail screen: group 0 is the post itself and each later
 * group is one comment. A comment group's header shows the comment, its children show up to three
 * replies, and its footer uses the null-footer layout except on the last group. setComments must
 * run before anything shows, because it inserts a placeholder CommentBean at index 0 so that group
 * positions match list indices. Binding reads the shared moment and comments fields. Click
 * handlers report to an OnCommentActionListener, to MomentDialogHelper for long-press menus, or to
 * PostDetailHeadView.Callback for the post header.
 */
package com.belvelio.sasa.post.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.ArticleLiveChecker;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PostDetailHeadView;
import com.belvelio.sasa.post.business.view.PostLikeCommentView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;
import com.belvelio.sasa.post.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * GroupedRecyclerViewAdapter asks this class for group and child counts, view types and layouts,
 * then calls the three onBind methods. Flat adapter positions are turned back into group and child
 * indices with getGroupPositionForPosition and getChildPositionForPosition.
 */
public class PostDetailCommentAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Post header view, either set from outside with setHeadView or taken from the bound holder in
     * the non-live branch of onBindHeaderViewHolder. It is compared with the holder's view there
     * to choose a light rebind.
     */
    private PostDetailHeadView headView;
    /**
     * Post being shown, null until setMoment; header binding, the live check and the last footer's
     * type all read it.
     */
    private MomentBean moment;
    /**
     * Index 0 holds an empty placeholder CommentBean for the post group, so
     * comments.get(groupPosition) gives the comment of groups 1 and up.
     */
    private List<CommentBean> comments;

    /**
     * Given to the post header for its back action and to bindArticle.
     */
    private View.OnClickListener headClickListener;
    /**
     * May be null. Most click handlers then do nothing, while long-press menus still open and
     * receive the null listener.
     */
    private OnCommentActionListener commentListener;
    /**
     * Callback for post header actions, also used by the live header's like and comment bar.
     */
    private PostDetailHeadView.Callback headListener;

    /**
     * TYPE_HEADER and TYPE_COMMENT must stay equal to the literals 1 and 2 returned by
     * getHeaderViewType, which does not refer to those two constants.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_COMMENT = 2;
    /**
     * Used only for group 0 when ArticleLiveChecker reports a live post; maps to the video header
     * layout.
     */
    private final int TYPE_HEADER_LIVE = 3;
    /**
     * Chosen for the last group by the moment's comment fields or by setFooterType; maps to the
     * post_close_moments layout.
     */
    private final int TYPE_FOOTER = 4;
    /**
     * Any footer type other than TYPE_FOOTER, including -1 for groups before the last, maps to
     * post_close_moments_null.
     */
    private final int TYPE_FOOTER_EMPTY = 5;

    /** Maximum number of replies shown inline before showing "view more". */
    private static final int MAX_VISIBLE_REPLIES = 3;

    /** Footer type of the last group set by the screen from the comment rules; 0 until set. */
    private int footerType;

    public PostDetailCommentAdapter(Context context) {
        super(context);
    }

    public PostDetailHeadView getHeadView() {
        return headView;
    }

    public void setHeadView(PostDetailHeadView headView) {
        this.headView = headView;
    }

    public void setHeadClickListener(View.OnClickListener listener) {
        this.headClickListener = listener;
    }

    public void setCommentListener(OnCommentActionListener listener) {
        this.commentListener = listener;
    }

    public void setHeadListener(PostDetailHeadView.Callback listener) {
        this.headListener = listener;
    }

    /** TYPE_FOOTER (4) shows that comments are closed, TYPE_FOOTER_EMPTY (5) an empty footer. */
    public void setFooterType(int footerType) {
        this.footerType = footerType;
        // A full refresh is used because only the last group's footer reads footerType, and which
        // group is last depends on the comment count.
        notifyDataChanged();
    }

    public MomentBean getMoment() {
        return moment;
    }

    public void setMoment(MomentBean moment) {
        this.moment = moment;
        // Refreshes only the header of group 0.
        notifyHeaderChanged(0);
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        // The previous list is emptied in place before being replaced, so any other holder of that
        // list sees it cleared.
        if (this.comments != null) {
            this.comments.clear();
        }
        // A null argument becomes a new empty list; otherwise the given list itself is kept and
        // changed.
        this.comments = comments == null ? new ArrayList<>() : comments;
        // With the placeholder, a list of 4 comments gives 5 groups: the post at 0 and the
        // comments at 1 to 4.
        this.comments.add(0, new CommentBean());
        notifyDataChanged();
    }

    @Override
    public int getGroupCount() {
        // The count is 0 before setComments, so nothing is shown, not even the post header, until
        // comments are set.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Group 0 is the post and has no replies.
        if (i == 0) {
            return 0;
        }
        CommentBean info = comments.get(i);
        // A comment in state 1 is drawn with the hide tip and overlay, and its replies are left
        // out.
        if(info.getState() == 1){
            return 0;
        }else {
            List<ReplyCommentBean> replyList=info.getReplyList();
            if (replyList!=null){
                int itemNum=info.getReplyList().size();
                // Caps inline replies: 5 replies give 3 children, and 2 replies give 2.
                return (itemNum > MAX_VISIBLE_REPLIES ? MAX_VISIBLE_REPLIES : itemNum);
            }else {
                // A missing reply list is replaced by an empty one, so onBindChildViewHolder and
                // the reply click handlers can call getReplyList() without a null check.
                ArrayList<ReplyCommentBean> list = new ArrayList<>();
                comments.get(i).setReplyList(list);
                return 0;
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        // Footer has nothing to bind
    }

    @Override
    public int getHeaderViewType(int groupPosition) {
        // Returns 1 (TYPE_HEADER) for the post, TYPE_HEADER_LIVE for a live post, and 2
        // (TYPE_COMMENT) for each comment.
        return groupPosition == 0 ? (ArticleLiveChecker.isLiveArticle(moment) ? TYPE_HEADER_LIVE : 1) : 2;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Every group gets a footer. Groups before the last get type -1, which getFooterLayout
        // maps to the null-footer layout.
        return true;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group, the post included, has a header, and each comment itself is drawn as its
        // group's header.
        return true;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        // Type 3 uses the video header layout and type 1 the normal header layout; every other
        // type uses the comment item layout.
        if (viewType == TYPE_HEADER || viewType == TYPE_HEADER_LIVE) {
            if (viewType == TYPE_HEADER_LIVE) {
                return R.layout.activity_post_detail_header_video;
            }
            return R.layout.activity_post_detail_header;
        }
        return R.layout.activity_post_detail_main_comment_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        if (viewType == TYPE_FOOTER) {
            return R.layout.post_close_moments;
        }
        return R.layout.post_close_moments_null;
    }

    @Override
    public int getChildLayout(int viewType) {
        // All children are reply rows and share one layout.
        return R.layout.activity_post_detail_reply_comment_item;
    }

    @Override
    public int getFooterViewType(int groupPosition) {
        // Only the last group gets a real footer type; with 3 groups, that is group 2.
        if (groupPosition == getGroupCount()-1) {
            // A non-zero footerType from setFooterType takes precedence over the moment's fields.
            if (footerType != 0) {
                return footerType;
            }
            if (moment!=null) {
                // Moment comment 1, or comment 0 with allowcomment 1, gives TYPE_FOOTER. Comment 0
                // with allowcomment 0, another value, or a null moment gives TYPE_FOOTER_EMPTY.
                if (moment.getComment() == 1) {
                    return TYPE_FOOTER;
                }
                if (moment.getComment() == 0 && moment.getAllowcomment() == 1) {
                    return TYPE_FOOTER;
                }
            }
            return TYPE_FOOTER_EMPTY;
        }
        return -1;
    }

    /**
     * Binds the post header for group 0 and a comment row for every other group.
     */
    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        if (groupPosition == 0) {
            // A live post uses the video header layout, so its content text and like/comment bar
            // are bound here from holder views. The separately held headView, if set, gets
            // bindArticle.
            if (ArticleLiveChecker.isLiveArticle(moment)) {
                if (moment != null) {
                    if (headView != null) {
                        headView.bindArticle(moment, headClickListener, headListener);
                    }
                    PostTextViewAtLabel tvContent = holder.get(R.id.tv_content_txt);
                    // Empty content hides the text view. Otherwise a non-empty translation is
                    // shown in place of the content, and without one the content is set with its
                    // hint users and labels.
                    if(TextUtils.isEmpty(moment.getArticleContent())){
                        tvContent.setVisibility(View.GONE);
                    }else {
                        tvContent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(moment.getArticleContentTranslation())) {
                            tvContent.setTranslationText(moment.getArticleContentTranslation());
                        } else {
                            tvContent.setTextWithParts(moment.getArticleContent(),
                                    moment.getHintUserList(), moment.getLabelList());
                        }
                    }
                    PostLikeCommentView likeCommentView = holder.get(R.id.post_like_comment_view);
                    // Same mapping as PostDetailHeadView: the host's onCommentClicked toggles the like,
                    // onLikeClicked opens the like list and onDeleteClicked opens the comment input.
                    likeCommentView.bindWithListener(moment, new PostLikeCommentView.OnLikeActionListener() {
                                @Override
                                public void onLikeClick(MomentBean moment, int momentIndex) {
                                    if (headListener != null) headListener.onCommentClicked();
                                }
                                @Override
                                public void onLikeListClick(MomentBean moment) {
                                    if (headListener != null) headListener.onLikeClicked();
                                }
                                @Override
                                public void onCommentClick(MomentBean moment) {
                                    if (headListener != null) headListener.onDeleteClicked();
                                }
                                @Override
                                public void onShareClick(MomentBean moment, int momentIndex) {
                                    if (headListener != null) headListener.onShareClicked(moment);
                                }
                            }
                    );
                }else {
                    // With no moment, only the back action is wired.
                    headView.setBackClickListener(headClickListener);
                }
            } else if (moment != null) {
                // When the recycled header is the view already held, only bindBaseInfo runs. A
                // different view is adopted as headView and gets the full bindArticle; the cast
                // requires the header layout's root to be a PostDetailHeadView.
                if (headView != null && headView== (PostDetailHeadView) holder.itemView) {
                    headView.bindBaseInfo(moment);
                } else {
                    headView = (PostDetailHeadView) holder.itemView;
                    headView.bindArticle(moment, headClickListener, headListener);
                }
            }else {
                // Without a moment the holder's view is still adopted as headView, and only the
                // back action is wired.
                headView = (PostDetailHeadView) holder.itemView;
                headView.setBackClickListener(headClickListener);
            }
        } else {
            HeadImageView imgHead = holder.get(R.id.header_img);
            // The group index equals the list index because of the placeholder at 0.
            CommentBean item = comments.get(groupPosition);

            imgHead.setHeadImage(item.getUserType(), item.getFromUid(), item.getFromUimg(), item.getActiveType());

            holder.setText(R.id.tv_user_name, item.getFromUnickname());

            PostTextViewAtLabel tvContent = holder.get(R.id.tv_comment_content);
            // Only visibility is set here; the text itself is filled in by the translation block
            // below.
            if(StringUtils2.isEmpty(item.getContent())){
                tvContent.setVisibility(View.GONE);
            }else {
                tvContent.setVisibility(View.VISIBLE);
            }

            TextView tvReply = holder.get(R.id.tv_reply);
            LinearLayout llImgGif = holder.get(R.id.ll_emoticon);
            ImageView ivGif = holder.get(R.id.iv_img_gif);
            // The emoticon row shows only when content info exists and has a non-empty URL.
            if (item.getContentInfo() != null && StringUtils2.isNotEmpty(item.getContentInfo().getUrl())) {
                llImgGif.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadEmoticon(ivGif,item.getContentInfo());
            } else {
                llImgGif.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_time, TimeUtil.formatSmart(comments.get(groupPosition).getCreateTime(), false));

            // These handlers resolve the group from the holder's layout position at click time
            // rather than capturing item, so they read the comment at the row's current position.
            tvReply.setOnClickListener(v -> onCommentReplyClick(holder, v));
            holder.itemView.setOnLongClickListener(v -> onCommentLongClick(holder, v));
            imgHead.setOnClickListener(v -> onCommentAvatarClick(holder, v));

            ActiveIconImageView ivActiveIcon = holder.get(R.id.iv_active_icon);
            ivActiveIcon.setActiveIcon(item.getActiveIcon(), item.getActiveType());

            LinearLayout llGoogleLogo = holder.get(R.id.ll_google_logo);
            TextView tvTranslationComment = holder.get(R.id.tv_translation_comment);
            tvTranslationComment.setOnClickListener(v -> onCommentTranslateClick(holder, v));
            // A non-empty translation replaces the content, even for a state 1 comment, and the
            // label offers the original. Otherwise the Google translate label shows, and the
            // content is the hide tip for state 1 or the text with its hints and labels.
            if (!StringUtils2.isEmpty(item.getContentTranslation())) {
                llGoogleLogo.setVisibility(View.VISIBLE);
                tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_original));
                tvTranslationComment.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                tvContent.setTranslationText(item.getContentTranslation());
            } else {
                llGoogleLogo.setVisibility(View.GONE);
                tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_with_google));
                tvTranslationComment.setTextColor(ContextCompat.getColor(context, R.color.text_color_purple_deep));
                if (item.getState() == 1) {
                    tvContent.setText(StringUtils2.getString(R.string.post_txt_hide_tips_new));
                } else {
                    tvContent.setTextWithHints(item.getContent(),item.getHintList(), item.getLabelList());
                }
            }

            TextView tvLike = holder.get(R.id.tv_like);
            // isLike 1 colours the like text with the primary colour; any other value uses the
            // deep purple.
            if (item.getIsLike() == 1) {
                tvLike.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }else {
                tvLike.setTextColor(ContextCompat.getColor(context, R.color.text_color_purple_deep));
            }
            tvLike.setOnClickListener(v -> onCommentLikeClick(holder, v));

            TextView tvLikeNum = holder.get(R.id.tv_like_num);
            tvLikeNum.setOnClickListener(v -> onCommentLikeNumClick(holder, v));
            // The count is shown only when above zero, formatted by StringUtils2.formatCount.
            if (item.getCount() != null && item.getCount().getLike() > 0) {
                tvLikeNum.setVisibility(View.VISIBLE);
                tvLikeNum.setText(StringUtils2.formatCount(item.getCount().getLike()));
            } else {
                tvLikeNum.setVisibility(View.GONE);
            }

            View viewHide = holder.get(R.id.view_hide);
            // State 1 shows the view_hide overlay and disables the like count. Long-pressing the
            // overlay opens the same comment menu as the row.
            if(item.getState() == 1){
                viewHide.setVisibility(View.VISIBLE);
                tvLikeNum.setEnabled(false);
            }else {
                viewHide.setVisibility(View.GONE);
                tvLikeNum.setEnabled(true);
            }
            viewHide.setOnLongClickListener(v -> onCommentHiddenLongClick(holder, v));
        }
    }

    /**
     * Looks up the comment at click time and opens its author's page with that author's user type.
     */
    private void onCommentAvatarClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int i = getGroupPositionForPosition(holder.getLayoutPosition());
            commentListener.openUserPage(comments.get(i).getFromUid(), comments.get(i).getUserType());
        }
    }

    /**
     * Opens the comment menu for this group with child index -1, which marks the comment itself.
     * The context must be an Activity or the cast throws. Returning true consumes the long press.
     */
    private boolean onCommentLongClick(BaseViewHolder holder, View v) {
        int i = getGroupPositionForPosition(holder.getLayoutPosition());
        MomentDialogHelper.showCommentMenu((Activity) context, moment, comments, i, -1, commentListener);
        return true;
    }

    /**
     * Replies to the top-level comment, so replyCommentId is null and the nick is the comment
     * author's.
     */
    private void onCommentReplyClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int i = getGroupPositionForPosition(holder.getLayoutPosition());
            commentListener.onReplyToComment(comments.get(i).getCommentId(), null, comments.get(i).getFromUnickname());
        }
    }

    /**
     * Binds reply childPosition of comment groupPosition. The reply list is non-null because
     * getChildrenCount filled in any missing one, and childPosition stays below 3.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        HeadImageView imgHead = holder.get(R.id.header_img);
        ReplyCommentBean item = comments.get(groupPosition).getReplyList().get(childPosition);

        imgHead.setHeadImage(item.getUserType(), item.getFromUid(), item.getFromUimg(), item.getActiveType());

        holder.setText(R.id.tv_user_name, item.getFromUnickname());

        PostTextViewAtLabel tvContent = holder.get(R.id.tv_comment_content);
        if(StringUtils2.isEmpty(item.getContent())){
            tvContent.setVisibility(View.GONE);
        }else {
            tvContent.setVisibility(View.VISIBLE);
        }

        holder.setText(R.id.tv_time, TimeUtil.formatSmart(item.getCreateTime(), false));

        TextView tvMoreReplies = holder.get(R.id.tv_more_replies);
        int totalReplyCount = comments.get(groupPosition).getTotalReply();
        // The third visible reply, index 2, carries the view-more link when the total exceeds 3; a
        // total of 10 shows a count of 7. The total comes from getTotalReply, not from the loaded
        // list size.
        if (comments.get(groupPosition).getReplyList() != null && totalReplyCount > MAX_VISIBLE_REPLIES && childPosition == MAX_VISIBLE_REPLIES - 1) {
            tvMoreReplies.setVisibility(View.VISIBLE);
            tvMoreReplies.setText(StringUtils2.formatString(R.string.post_txt_view_more_replise, totalReplyCount - MAX_VISIBLE_REPLIES));
        } else {
            tvMoreReplies.setVisibility(View.GONE);
        }

        TextView tvReply = holder.get(R.id.tv_reply);
        LinearLayout llImgGif = holder.get(R.id.ll_emoticon);
        ImageView ivGif = holder.get(R.id.iv_img_gif);
        if (item.getContentInfo() != null && StringUtils2.isNotEmpty(item.getContentInfo().getUrl())) {
            llImgGif.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadEmoticon(ivGif,item.getContentInfo());
        } else {
            llImgGif.setVisibility(View.GONE);
        }

        // The reply button is hidden on the current user's own replies; getFromUid must be
        // non-null, since equals is called on it.
        if (item.getFromUid().equals(UserCookies.getUserInfo().getUserId())) {
            tvReply.setVisibility(View.GONE);
        }else {
            tvReply.setVisibility(View.VISIBLE);
        }
        // Long press, reply and avatar look the reply up from the layout position at click time.
        // The translate, like and like-count handlers below capture item at bind time instead.
        holder.itemView.setOnLongClickListener(v -> onReplyLongClick(holder, v));
        tvReply.setOnClickListener(v -> onReplyReplyClick(holder, v));
        imgHead.setOnClickListener(v -> onReplyAvatarClick(holder, v));
        // Loads more replies for the whole parent comment, found by group index only.
        tvMoreReplies.setOnClickListener(v -> onMoreRepliesClick(holder, v));

        ActiveIconImageView ivActiveIcon = holder.get(R.id.iv_active_icon);
        ivActiveIcon.setActiveIcon(item.getActiveIcon(), item.getActiveType());

        LinearLayout llGoogleLogo = holder.get(R.id.ll_google_logo);
        TextView tvTranslationComment = holder.get(R.id.tv_translation_comment);
        tvTranslationComment.setOnClickListener(v -> onReplyTranslateClick(item, v));
        // Only the label and logo change here; the translated text is applied in bindReplyContent.
        if (!StringUtils2.isEmpty(item.getContentTranslation())) {
            llGoogleLogo.setVisibility(View.VISIBLE);
            tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_original));
            tvTranslationComment.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            llGoogleLogo.setVisibility(View.GONE);
            tvTranslationComment.setText(StringUtils2.getString(R.string.post_ctrl_translation_with_google));
            tvTranslationComment.setTextColor(ContextCompat.getColor(context, R.color.text_color_purple_deep));
        }


        // State 1 shows the hide tip even when a translation exists, unlike comment rows.
        if (item.getState() == 1) {
            tvContent.setText(StringUtils2.getString(R.string.post_txt_hide_tips_new));
        }else{
            bindReplyContent(tvContent, item);
        }


        TextView tvLike = holder.get(R.id.tv_like);
        if (item.getIsLike() == 1) {
            tvLike.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }else {
            tvLike.setTextColor(ContextCompat.getColor(context, R.color.text_color_purple_deep));
        }
        tvLike.setOnClickListener(v -> onReplyLikeClick(item, v));

        // Like count button
        Button btnLikeNum = holder.get(R.id.tv_like_num);
        // Same rule as comment rows: the count is visible only above zero and is disabled under
        // the hide overlay.
        btnLikeNum.setOnClickListener(v -> onReplyLikeNumClick(item, v));
        if (item.getCount() != null && item.getCount().getLike() > 0) {
            btnLikeNum.setVisibility(View.VISIBLE);
            btnLikeNum.setText(StringUtils2.formatCount(item.getCount().getLike()));
        } else {
            btnLikeNum.setVisibility(View.GONE);
        }

        View viewHide = holder.get(R.id.view_hide);
        if(item.getState() == 1){
            viewHide.setVisibility(View.VISIBLE);
            btnLikeNum.setEnabled(false);
        }else {
            viewHide.setVisibility(View.GONE);
            btnLikeNum.setEnabled(true);
        }
        viewHide.setOnLongClickListener(v -> onReplyHiddenLongClick(holder, v));
    }

    /**
     * Opens the same menu as for a comment, but passes the child index so the menu acts on this
     * reply.
     */
    private boolean onReplyLongClick(BaseViewHolder holder, View v) {
        int layoutPosition = holder.getLayoutPosition();
        int i = getGroupPositionForPosition(layoutPosition);
        int i1 = getChildPositionForPosition(i, layoutPosition);
        MomentDialogHelper.showCommentMenu((Activity) context, moment, comments, i, i1, commentListener);
        return true;
    }

    private void onReplyReplyClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int layoutPosition = holder.getLayoutPosition();
            int i = getGroupPositionForPosition(layoutPosition);
            int i1 = getChildPositionForPosition(i, layoutPosition);
            // Passes the parent comment id plus this reply's id and author nick.
            commentListener.onReplyToComment(comments.get(i).getCommentId(), comments.get(i).getReplyList().get(i1).getReplyCommentId(), comments.get(i).getReplyList().get(i1).getFromUnickname());
        }
    }

    private void onReplyAvatarClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int layoutPosition = holder.getLayoutPosition();
            int i = getGroupPositionForPosition(layoutPosition);
            int i1 = getChildPositionForPosition(i, layoutPosition);
            ReplyCommentBean item = comments.get(i).getReplyList().get(i1);
            commentListener.openUserPage(item.getFromUid(), item.getUserType());
        }
    }

    private void onMoreRepliesClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int i = getGroupPositionForPosition(holder.getLayoutPosition());
            commentListener.onLoadMoreReplies(comments.get(i));
        }
    }

    private void onReplyTranslateClick(ReplyCommentBean info, View v) {
        if(commentListener!=null){
            commentListener.onTranslateReply(info);
        }
    }

    private void onReplyLikeClick(ReplyCommentBean info, View v) {
        if(commentListener!=null){
            commentListener.onLikeReply(info);
        }
    }

    /**
     * Passes both ids stored on the reply: its parent comment id and its own reply id.
     */
    private void onReplyLikeNumClick(ReplyCommentBean info, View v) {
        if(commentListener!=null){
            commentListener.onShowReplyLikes(info.getCommentId(),info.getReplyCommentId());
        }
    }

    /**
     * A long press on the hide overlay opens the same reply menu as a long press on the row.
     */
    private boolean onReplyHiddenLongClick(BaseViewHolder holder, View v) {
        int layoutPosition = holder.getLayoutPosition();
        int i = getGroupPositionForPosition(layoutPosition);
        int i1 = getChildPositionForPosition(i, layoutPosition);
        MomentDialogHelper.showCommentMenu((Activity) context, moment, comments, i, i1, commentListener);
        return true;
    }

    private void bindReplyContent(PostTextViewAtLabel tvContent, ReplyCommentBean info) {
        String translation = info.getContentTranslation();
        String nameHeader = "@" + info.getReplyNickName() + " ";
        if (StringUtils2.isNotEmpty(translation)) {
            tvContent.setTranslationText(nameHeader + translation);
        } else {
            tvContent.setTextWithHints(nameHeader + info.getContent(),
                    PostSpanConverter.buildHintsWithNick(info.getHintList(), info.getReplyNickName(), info.getReplyUserId(), info.getReplyUserType()),
                    PostSpanConverter.buildLabelsWithPrefix(info.getLabelList(), info.getReplyNickName()));
        }
    }

    /**
     * A user whose KYC value is "0" triggers a LiveBusKey.MAIN_TO_LOGIN_VISITOR post with an empty
     * payload instead of a like. Reply likes make no such check in this class.
     */
    private void onCommentLikeClick(BaseViewHolder holder, View v) {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(),"0")){
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
        }else {
            if (commentListener != null) {
                int i = getGroupPositionForPosition(holder.getLayoutPosition());
                commentListener.onLikeComment(comments.get(i));
            }
        }
    }

    /**
     * Opens the likes of the comment found by group index at click time.
     */
    private void onCommentLikeNumClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int i = getGroupPositionForPosition(holder.getLayoutPosition());
            commentListener.onShowCommentLikes(comments.get(i));
        }
    }

    private boolean onCommentHiddenLongClick(BaseViewHolder holder, View v) {
        int i = getGroupPositionForPosition(holder.getLayoutPosition());
        MomentDialogHelper.showCommentMenu((Activity) context, moment, comments, i, -1, commentListener);
        return true;
    }

    /**
     * Asks the host to translate the comment found at click time.
     */
    private void onCommentTranslateClick(BaseViewHolder holder, View v) {
        if (commentListener != null) {
            int i = getGroupPositionForPosition(holder.getLayoutPosition());
            commentListener.onTranslateComment(comments.get(i));
        }
    }

    /**
     * Host callbacks for comment and reply actions. This class calls the reply, like, translate,
     * like-list, load-more and user-page methods itself. The show, hide and delete methods are not
     * called here; the listener is handed to MomentDialogHelper.showCommentMenu.
     */
    public interface OnCommentActionListener {
        /**
         * replyCommentId is null when replying to a top-level comment, and nick is the author
         * being answered.
         */
        void onReplyToComment(String commentId, String replyCommentId, String nick);

        void onLikeReply(ReplyCommentBean info);

        void onLikeComment(CommentBean info);

        void onTranslateComment(CommentBean info);

        void onTranslateReply(ReplyCommentBean info);

        void onShowReplyLikes(String commentId, String replyId);

        void onLoadMoreReplies(CommentBean info);

        void openUserPage(String uid, int userType);

        void onShowCommentLikes(CommentBean info);

        void showReply(String commentId, String replyId);

        void hideReply(String commentId, String replyCommentId);

        void deleteReply(String commentId, String replyCommentId);

        void deleteComment(String commentId);

        void showComment(String commentId);

        void hideComment(String commentId);
    }
}
