/*
 * Renders a list of PostNotice records as RecyclerView rows, using a single
 * PostNotificationViewHolder layout for every row. Each bind parses the notice's msg JSON into a
 * PostNotificationMsgBean and picks the row's text, thumbnail, buttons and margins in one of two
 * ways: from the notice type 182, or else from the bean's op type. Taps on the avatar, the row and
 * the action buttons are forwarded to a NoticeActionListener, and follow-request actions first go
 * through a confirm dialog. The notice list, the context and the listener are shared by every row.
 * setNotices must supply the list before rows can bind, and the listener is read only when a tap
 * happens.
 */
package com.belvelio.sasa.post.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.PostNotificationViewHolder;

import java.util.List;

/**
 * Holders are recycled, so each bind has to set every view it relies on. The shared list and
 * listener are read at bind time and at tap time, not copied into the rows.
 */
public class PostNotificationAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference exactly as passed to setNotices. A null list gives zero rows through
     * getItemCount, and bindViewHolder indexes into it directly.
     */
    private List<PostNotice> notices;
    /**
     * Used for inflation, resources, dp-to-pixel conversion and dialogs, so it must stay valid for
     * as long as rows are bound.
     */
    private Context context;
    /**
     * Looked up inside each click handler rather than captured at bind time, so a listener set
     * after binding still receives taps. While it is null, every tap and every button does
     * nothing.
     */
    private NoticeActionListener listener;

    public void setListener(NoticeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks raised from row taps: avatar and row taps reach onUserClick, onArticleClick,
     * onMessageClick, onMoreClick or onReplyClick depending on the op type. Tag buttons reach
     * onTagApprove and onTagDecline directly. Follow buttons reach onFollowAgree and
     * onFollowDecline only after the dialog is confirmed.
     */
    public interface NoticeActionListener {
        void onArticleClick(String articleId);
        /**
         * The pair comes from the notice's from side in most cases, and from its to side for op
         * type 19.
         */
        void onUserClick(String id, int type);
        void onMessageClick(String id, String name, int fromType, int toType);
        void onTagApprove(String msgId, String userId, String articleId);
        /**
         * Raised only from the dialog's OK callback, never from the button tap itself.
         */
        void onFollowAgree(String msgId, String fromId, int fromType, int toType);
        void onTagDecline(String msgId, String userId, String articleId);
        void onFollowDecline(String msgId, String fromId, int fromType, int toType);
        void onMoreClick();
        void onReplyClick(PostNotice notice);
    }

    public PostNotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the same list the adapter binds from. Changing it does not notify the view; call
     * setNotices to redraw.
     */
    public List<PostNotice> getNotices() {
        return notices;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row rebinds from scratch
     * with no item-level diffing.
     */
    public void setNotices(List<PostNotice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    /**
     * Inflates with the parent so the row gets the parent's layout params, but with attachToRoot
     * false because RecyclerView attaches the view itself. The view type i is ignored since there
     * is only one layout.
     */
    @NonNull
    public PostNotificationViewHolder createNoticeViewHolder(@NonNull ViewGroup parent, int i) {
        return new PostNotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_post_notification_item, parent, false));
    }

    /**
     * Binding runs in three stages. First the state common to every row is set: avatar, time, a
     * one-line body, the 90 dp title margin, the background and the header. Then a single branch
     * chosen by notice type or op type sets the rest. Finally the avatar and row click handlers
     * are installed for the chosen op type.
     */
    @SuppressLint("SetTextI18n")
    public void bindViewHolder(@NonNull PostNotificationViewHolder holder, final int position) {
        // The position always lies in range because RecyclerView asks only for positions below
        // getItemCount.
        final PostNotice notice  = notices.get(position);
        holder.headImage.setHeadImage(notice.getFromType(), notice.getFromId(), notice.getFromHeadStr(), notice.getFromActiveType());

        // Set before any branching, so no row can keep a recycled time string.
        holder.time.setText(TimeUtil.formatSmart(notice.getServerTime(), false));
        //默认一行
        holder.contentDesc.setMaxLines(1);
        // This one params object is mutated by several branches below and then reapplied.
        // Resetting its margin to 90 dp here on every bind stops a 0 or 5 dp margin from a
        // previous row carrying over.
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.firstDesc.getLayoutParams();
        // The 90 dp value is turned into pixels for this context's screen density before it is
        // stored in the params.
        layoutParams.rightMargin = hubert.guide.util.ScreenUtils.dp2px(context, 90);
        // The params must be handed back with setLayoutParams so the title view picks up the
        // changed margin on its next layout.
        holder.firstDesc.setLayoutParams(layoutParams);

        setItemBackground(holder,notice);

        setHeader(holder,notice);

        // Gson returns null for a null or empty msg string, and that null bean is handled just
        // below.
        PostNotificationMsgBean beanTemp = GsonProvider.getGson().fromJson(notice.getMsg(), PostNotificationMsgBean.class);
        // With no bean, -1 matches none of the op type branches.
        int op = beanTemp != null ? beanTemp.getOpTpye(): -1;
        // Rows of notice type 182 are laid out from the notice fields alone, so they render
        // whether or not msg produced a bean.
        if (notice.getType() == 182) {
            // resetButtons shows both buttons and hides all media first. setApplyStatusButtons may
            // then turn the decline button off again.
            resetButtons(holder);
            //同意按钮  拒绝按钮
            setApplyStatusButtons(holder, notice);
            // The title holds only the sender's nickname; the request wording goes into the body
            // line, which is made visible below.
            holder.firstDesc.setText(notice.getFromNickName());
            holder.contentDesc.setText(StringUtils2.getString(R.string.post_txt_send_a_friend_request_to_you));

            holder.contentDesc.setVisibility(View.VISIBLE);
            // Removes a like icon that a recycled holder may still carry beside the time.
            holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Clears any item and avatar click left by the holder's previous row, so a friend
            // request row does nothing when tapped.
            holder.itemView.setOnClickListener(null);
            holder.headImage.setOnClickListener(null);
        }else {
            if (beanTemp == null) {
                // A non-182 row with no parsed bean stops here. Avatar, time, margin, background
                // and header are already set, but other views keep what the recycled holder last
                // showed, and the item and avatar click listeners are cleared.
                holder.itemView.setOnClickListener(null);
                holder.headImage.setOnClickListener(null);
                return;
            }
            // A final copy so the click lambdas below can capture the bean.
            final PostNotificationMsgBean bean = beanTemp;
            // Any exception thrown while laying out the op-type branch or wiring the listeners is
            // caught below, so one bad notice does not stop the list from binding.
            try {
                // Read from the same bean as op, so the two always hold the same value. The
                // lambdas below capture this copy.
                final int opTpye = bean.getOpTpye();
                // The tag-request case is tested before the op-type chain, so a value of 17 never
                // reaches the branches in the else part.
                if (17 == op) {  //标签申请
                    resetButtons(holder);
                    // The approve and decline buttons reflect the notice's tagStatus, which is
                    // handled the same way as applyStatus for friend requests.
                    setTagStatusButtons(holder, notice);

                    // Both the action text and the nickname go into the title line, while the body
                    // shows the text about posts appearing after approval.
                    holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_tagged_you_post));
                    holder.contentDesc.setText(StringUtils2.getString(R.string.post_txt_tag_timeline_after_approval));

                    holder.contentDesc.setVisibility(View.VISIBLE);
                    holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {  //其他
                    // Every non-request row hides both action buttons, since a recycled holder may
                    // have shown them for a request row.
                    holder.agreeButton.setVisibility(View.GONE);
                    holder.declineButton.setVisibility(View.GONE);

                    // This is the only branch in bindViewHolder that makes viewButton visible; all
                    // other branches and setArticleMedia hide it.
                    if (1 == opTpye) {               //1-关注着
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.viewButton.setVisibility(View.VISIBLE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_now_following_you));

                    } else if (2 == opTpye) {
                        // Only the nickname is shown, with body, media and time icon all cleared.
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    } else if (3 == opTpye) {        //3-赞了你的文章
                        // setArticleMedia decides from the article type whether a thumbnail, an
                        // image count or a play icon appears.
                        setArticleMedia(holder, bean);
                        // The like icon is loaded from resources on each bind and placed at the
                        // start of the time text below.
                        Drawable imgLiked = context.getResources().getDrawable(R.drawable.post_like_icon);

                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_nofication_like));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(imgLiked, null, null, null);

                    } else if (4 == opTpye) {        //4-评论了你的文章
                        // Comment rows show the article thumbnail like likes do, but with no icon
                        // beside the time.
                        setArticleMedia(holder, bean);
                        String userNickName = bean.getSuperCommentUserNickName();

                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_nofication_comment));
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.contentDesc.setVisibility(View.GONE);
                    } else if (5 == opTpye) {        //5 你被mentioned点击intent跳转详情
                        // Mention rows show no media at all; a row tap later opens the article.
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_you_are_mention));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (7 == opTpye) {        //7.对方分享了一个动态,点击查看详情
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_share_a_moment));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (8 == opTpye) {        //8.对方编辑了一个动态,点击查看详情
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_update_a_moment));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (9 == opTpye) {        //9 你关注了XXX
                        // The order is reversed here: the fixed text comes first and the nickname
                        // second.
                        holder.firstDesc.setText(StringUtils2.getString(R.string.post_txt_you_are_follow) + " " + notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (10 == opTpye) {        //10-评论中有人mentioned你
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_mention_on_comment));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.contentDesc.setText(bean.getCommentContent());
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (6 == opTpye) {        //6-发布了一个新的文章
                        // Like 5, 7, 8 and 10, this row is a single title line with no media; a
                        // row tap opens the article.
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_published_a_moment));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.contentDesc.setText(bean.getCommentContent());
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    } else if (11 == opTpye) {        //11-回复了xxx的评论
                        // The placeholder in the string resource is filled with the nickname of
                        // the author of the comment being replied to.
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.formatString(R.string.post_txt_replied_somone_comment, new Object[]{bean.getSuperCommentUserNickName()}));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    } else if (12 == opTpye) {        //12-回复了你的评论
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_replied_to_your_comment));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (13 == opTpye) {        //13-举报回复结果通知
                        // Branches 13, 14, 15, 19, the live branch and the fallback drop the
                        // title's right margin to 0 and let the body run to 10 lines, since
                        // nothing is shown on the right of these rows.
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        // A tap on these report-result rows does nothing, either on the avatar or
                        // on the row.
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);
                        holder.contentDesc.setText(StringUtils2.getString(R.string.post_txt_nofication_report_ok));
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    } else if (14 == opTpye) {        //14-离线通知
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);

                        // The body embeds the notice's server time in full date and time form, for
                        // example 2 at 14:05:09 on a given day becomes the yyyy-MM-dd HH:mm:ss
                        // text. Avatar and row taps are ignored, as for 13.
                        String shutdownTime = TimeUtil.formatWithPattern(notice.getServerTime(), "yyyy-MM-dd HH:mm:ss");
                        holder.contentDesc.setText(StringUtils2.formatString(R.string.post_txt_nofication_offline, new Object[]{shutdownTime}));
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    } else if (15 == opTpye) {        //15-发来im消息
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        // A row tap on op type 15 opens a message with the sender through
                        // onMessageClick instead of opening an article.
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);
                        holder.contentDesc.setText(StringUtils2.getString(R.string.post_txt_send_you_message));
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    }  else if (16 == opTpye) {
                        // Uses the same title wording as the tag request row, but with no buttons
                        // and a hidden body.
                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_tagged_you_post));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.contentDesc.setText(bean.getCommentContent());
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    }  else if (18 == opTpye) {   //18 推文赞消息通知
                        // Same layout as 3, with a different string resource. A row tap does
                        // nothing because 18 is above the article-opening range.
                        setArticleMedia(holder, bean);
                        Drawable imgLiked = context.getResources().getDrawable(R.drawable.post_like_icon);

                        holder.firstDesc.setText(notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_like));
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(imgLiked, null, null, null);
                    }  else if (19 == opTpye) {
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        // A row tap opens the receiver's profile, using toId and toType, rather
                        // than the sender's.
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);
                        holder.contentDesc.setText(StringUtils2.getString(R.string.post_txt_notification_active));
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    }  else if (bean.isLiveType()) {   //直播消息通知
                        String liveContent = "";
                        if (20 == opTpye) {
                            //20-直播开始通知
                            liveContent = notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_live_now);
                            // With article content present, the body reads as nickname, live-now
                            // text, a colon and the content; without it, the colon part is left
                            // off.
                            if (StringUtils2.isNotEmpty(bean.getArticleContent())) {
                                liveContent = liveContent + ":" + bean.getArticleContent();
                            }
                        }else if (21 == opTpye) {
                            //21-有人@该用户，该用户不是主播
                            liveContent = notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_live_tagged);
                        }else if (22 == opTpye) {
                            //22-有人@该用户，该用户是主播
                            liveContent = notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_live_invited);
                        }else if (23 == opTpye) {
                            //23-主播预告
                            liveContent = notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_live_scheduler) + " "
                                    + joinTagNames(bean.getTagList()) + StringUtils2.getString(R.string.post_txt_notification_live_on) + " "
                                    + TimeUtil.formatWithPattern(bean.getScheduleTime(), "MM/dd/yyyy HH:mm");
                            // A schedule row for tags A, B and C reads as nickname, scheduler
                            // text, joinTagNames output, the "on" text, the time in MM/dd/yyyy
                            // HH:mm form, and then an about clause only if content exists.
                            if (StringUtils2.isNotEmpty(bean.getArticleContent())) {
                                liveContent = liveContent + " " + StringUtils2.getString(R.string.post_txt_notification_live_about) + " " +  bean.getArticleContent();
                            }
                        }else if (24 == opTpye) {
                            //24-有人@该用户，希望对方成为主播
                            liveContent = notice.getFromNickName() + " " + StringUtils2.getString(R.string.post_txt_notification_live_added);
                        }else if (25 == opTpye || 27 == opTpye) {
                            // The body is the nickname followed by the article content, with the
                            // formatted schedule time appended only when the bean carries one.
                            liveContent = notice.getFromNickName() + " " + bean.getArticleContent();
                            String scheduleTime = bean.getScheduleTime();
                            if (StringUtils2.isNotEmpty(scheduleTime)) {
                                liveContent = liveContent + " " + TimeUtil.formatWithPattern(scheduleTime, "MM/dd/yyyy HH:mm");
                            }
                        }else if (26 == opTpye) {
                            // The body is the article content on its own, with no nickname prefix.
                            liveContent = bean.getArticleContent();
                        }

                        // All live sub-cases share this layout: the nickname as title, liveContent
                        // as a body of up to 10 lines, a 0 margin and no media.
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);
                        holder.contentDesc.setText(liveContent);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        holder.viewButton.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                    } else if (28 == opTpye
                            || 29 == opTpye
                            || 30 == opTpye) {
                        //28-"该群已被移除"
                        //29-"群成员已被移除"
                        //30-"{user}邀请您加入群聊天"
                        //来自群聊
                        layoutParams.rightMargin = hubert.guide.util.ScreenUtils.dp2px(context, 5);;
                        // Group rows use a 5 dp margin and show the article content as the title
                        // in place of a nickname. setArticleMedia still decides whether a
                        // thumbnail appears.
                        holder.firstDesc.setLayoutParams(layoutParams);
                        setArticleMedia(holder, bean);
                        holder.firstDesc.setText(bean.getArticleContent());
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.viewButton.setVisibility(View.GONE);

                    }  else if (31 == opTpye) {
                        //31-店铺发布了新的贴子
                        layoutParams.rightMargin = hubert.guide.util.ScreenUtils.dp2px(context, 5);
                        holder.firstDesc.setLayoutParams(layoutParams);
                        // The title is allowed up to 4 lines here. A row tap calls onMoreClick.
                        holder.firstDesc.setMaxLines(4);

                        setArticleMedia(holder, bean);
                        holder.firstDesc.setText(bean.getArticleContent());

                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.viewButton.setVisibility(View.GONE);
                    } else if (32 == opTpye) {
                        //32-店铺加了新的群领
                        layoutParams.rightMargin = hubert.guide.util.ScreenUtils.dp2px(context, 5);;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        // Laid out the same way as 31, but a row tap calls onReplyClick with the
                        // whole notice.
                        holder.firstDesc.setMaxLines(4);
                        setArticleMedia(holder, bean);
                        holder.firstDesc.setText(bean.getArticleContent());
                        holder.contentDesc.setVisibility(View.GONE);
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.viewButton.setVisibility(View.GONE);

                    } else {
                        // Any op type not matched above shows the nickname as title and the
                        // notice's raw msg string, the same text parsed into the bean, as the
                        // body.
                        layoutParams.rightMargin = 0;
                        holder.firstDesc.setLayoutParams(layoutParams);
                        holder.contentDesc.setMaxLines(10);
                        holder.firstDesc.setText(notice.getFromNickName());
                        holder.contentDesc.setVisibility(View.VISIBLE);
                        holder.contentDesc.setText(notice.getMsg());
                        holder.time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.viewButton.setVisibility(View.GONE);

                        holder.playVideoIcon.setVisibility(View.GONE);
                        holder.imgCount.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);

                    }
                }
                // Installed on every bind, so it replaces the previous row's handler. Op types 13
                // and 14 ignore avatar taps; all others open the sender's profile.
                holder.headImage.setOnClickListener(v -> {
                    if (listener != null) {
                        if (14 == opTpye || 13 == opTpye) {
                            return;
                        }

                        listener.onUserClick(notice.getFromId(), notice.getFromType());
                    }
                });

                // Routes a row tap by op type. For example, 3 misses every explicit case, is at
                // most 17 and is neither 13 nor 14, so it calls onArticleClick. Op type 18 is
                // above 17 and does nothing, and so do 23, 25 to 30 and anything above 32.
                View.OnClickListener onClickListener = v -> {
                    if (listener != null) {
                        if(opTpye == 15) {
                            listener.onMessageClick(notice.getFromId(), notice.getFromNickName(),notice.getFromType(),notice.getToType());
                        } else if (opTpye == 1 || opTpye == 2 || opTpye == 9) {  //点击item跳转该用户
                            listener.onUserClick(notice.getFromId(), notice.getFromType());

                        } else if (opTpye == 19) {
                            // The only case that opens the profile on the receiving side of the
                            // notice.
                            listener.onUserClick(notice.getToId(), notice.getToType());
                        } else if(opTpye == 20) {//有关moment的都是articleId
                            // Live-start rows open the article named in the bean rather than the
                            // sender's profile.
                            listener.onArticleClick(bean.getArticleId());
                        } else  if(opTpye == 21 || opTpye == 22 || opTpye == 24) {
                            listener.onUserClick(notice.getFromId(), notice.getFromType());
                        } else if(opTpye == 31) {
                            listener.onMoreClick();
                        } else if(opTpye == 32) {
                            listener.onReplyClick(notice);
                        } else if (opTpye != 14 && opTpye != 13 && opTpye <= 17) {
                            listener.onArticleClick(bean.getArticleId());
                        }
                    }
                };
                // Set inside the try, after every layout branch has run, so it replaces the
                // handler left by the holder's previous row.
                holder.itemView.setOnClickListener(onClickListener);

            } catch (Exception e) {
                // The trace is printed and bindViewHolder returns normally, without rethrowing.
                e.printStackTrace();
            }
        }
    }

    /**
     * An applyStatus of 0 shows styled approve and decline buttons that each open a confirm
     * dialog. A value of 1 or 2 turns the approve button into a plain, left-aligned status label,
     * hides decline and clears both listeners. Any other value leaves the buttons as resetButtons
     * and the recycled holder set them.
     */
    private void setApplyStatusButtons(@NonNull PostNotificationViewHolder holder, PostNotice notice) {
        int applyStatus = notice.getApplyStatus();
        if (applyStatus == 0) {
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.declineButton.setTextColor(context.getResources().getColor(R.color.text_color_gray2));
            holder.agreeButton.setText(StringUtils2.getString(R.string.post_txt_approve));
            holder.agreeButton.setBackgroundResource(R.drawable.post_bg_agree_follow);
            holder.declineButton.setBackgroundResource(R.drawable.post_bg_declined);
            // Centring is restored here because the handled state sets it to start-aligned, and
            // the holder may have come from such a row.
            holder.agreeButton.setGravity(Gravity.CENTER);
            holder.declineButton.setGravity(Gravity.CENTER);

            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.declineButton.setVisibility(View.VISIBLE);
            // 待处理
            holder.agreeButton.setOnClickListener(v -> {
                showAgreeFollowDialog(notice, v);
            });
            holder.declineButton.setOnClickListener(v -> {
                showDeclineFollowDialog(notice, v);
            });
        } else if (applyStatus == 1 || applyStatus == 2) {
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            holder.agreeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            // Removing the background makes the button read as plain status text instead of a
            // tappable control.
            holder.agreeButton.setBackground(null);
            // A status of 1 shows the agreed text and 2 shows the declined text.
            int showResId = applyStatus == 1 ? R.string.post_txt_agreed : R.string.post_txt_declined;
            holder.agreeButton.setText(StringUtils2.getString(showResId));
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.declineButton.setVisibility(View.GONE);
            //已处理
            holder.declineButton.setOnClickListener(null);
            holder.agreeButton.setOnClickListener(null);
        }

    }

    /**
     * Shows the dialog only while a listener is set. onFollowAgree fires only on OK, and cancel
     * does nothing.
     */
    private void showAgreeFollowDialog(PostNotice notice, View view) {
        if (listener != null) {
            DialogHelper.showDialog(context,0,"",StringUtils2.getString(R.string.post_txt_agree_request_follow_you_tips),StringUtils2.getString(R.string.post_txt_confirm),StringUtils2.getString(R.string.post_txt_back),new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    // Forwards the message id, the sender's id and type, and the receiver's type.
                    listener.onFollowAgree(notice.getMsgId(), notice.getFromId(), notice.getFromType(),notice.getToType());
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }


    /**
     * Mirrors showAgreeFollowDialog but forwards to onFollowDecline on OK.
     */
    private void showDeclineFollowDialog(PostNotice notice, View view) {
        if (listener != null) {
            DialogHelper.showDialog(context,0,"", StringUtils2.getString(R.string.post_txt_decline_request_follow_you_tips),StringUtils2.getString(R.string.post_txt_confirm),StringUtils2.getString(R.string.post_txt_back),new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    listener.onFollowDecline(notice.getMsgId(), notice.getFromId(), notice.getFromType(),notice.getToType());
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Parses msg again into a separate bean so the button lambdas can read the article id from it.
     * The button states follow tagStatus, with 0 pending and 1 or 2 handled, in the same way as
     * setApplyStatusButtons.
     */
    private void setTagStatusButtons(@NonNull PostNotificationViewHolder holder, PostNotice notice) {
        PostNotificationMsgBean bean = GsonProvider.getGson().fromJson(notice.getMsg(), PostNotificationMsgBean.class);
        int tagStatus = notice.getTagStatus();
        if (tagStatus == 0) {
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.declineButton.setTextColor(context.getResources().getColor(R.color.text_color_gray2));
            holder.agreeButton.setText(StringUtils2.getString(R.string.post_txt_approve));
            holder.agreeButton.setBackgroundResource(R.drawable.post_bg_agree_follow);
            holder.declineButton.setBackgroundResource(R.drawable.post_bg_declined);
            holder.agreeButton.setGravity(Gravity.CENTER);
            holder.declineButton.setGravity(Gravity.CENTER);

            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.declineButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setOnClickListener(v -> {
                onTagApproveClick(notice, bean, v);
            });
            holder.declineButton.setOnClickListener(v -> {
                onTagDeclineClick(notice, bean, v);
            });
        } else if (tagStatus == 1 || tagStatus == 2) {
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            holder.agreeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            holder.agreeButton.setBackground(null);
            // A status of 1 shows the approve text and 2 shows the declined text.
            int showResId = tagStatus == 1 ? R.string.post_txt_approve : R.string.post_txt_declined;
            holder.agreeButton.setText(StringUtils2.getString(showResId));
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.declineButton.setVisibility(View.GONE);

            holder.declineButton.setOnClickListener(null);
            holder.agreeButton.setOnClickListener(null);
        }

    }

    /**
     * Forwards the message id, the sender's id and the article id from the bean parsed in
     * setTagStatusButtons.
     */
    private void onTagApproveClick(PostNotice notice, PostNotificationMsgBean bean, View view) {
        if (listener != null) {
            listener.onTagApprove(notice.getMsgId(), notice.getFromId(), bean.getArticleId());
        }
    }

    /**
     * Mirrors onTagApproveClick for a decline, with no confirm dialog in either case.
     */
    private void onTagDeclineClick(PostNotice notice, PostNotificationMsgBean bean, View view) {
        if (listener != null) {
            listener.onTagDecline(notice.getMsgId(), notice.getFromId(), bean.getArticleId());
        }
    }

    /**
     * A checkTime of 0 paints the row white; any other value uses the post_url_content_bg colour.
     * setHeader applies the same test.
     */
    private void setItemBackground(@NonNull PostNotificationViewHolder holder, PostNotice notice) {
        if (notice.getCheckTime() == 0) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.post_url_content_bg));
        }
    }

    /**
     * Only rows flagged as headers show the title. It reads post_txt_new when checkTime is 0 and
     * post_txt_earlier otherwise, matching the two backgrounds.
     */
    private void setHeader(@NonNull PostNotificationViewHolder holder, PostNotice notice) {
        if (notice.isHeader()) {
            holder.title.setVisibility(View.VISIBLE);
            if (notice.getCheckTime() == 0) {
                holder.title.setText(StringUtils2.getString(R.string.post_txt_new));
            } else {
                holder.title.setText(StringUtils2.getString(R.string.post_txt_earlier));
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }
    }

    /**
     * Both action buttons are made visible and every media view is hidden. The callers then style
     * or hide the buttons according to the status.
     */
    private void resetButtons(@NonNull PostNotificationViewHolder holder) {
        holder.agreeButton.setVisibility(View.VISIBLE);
        holder.declineButton.setVisibility(View.VISIBLE);

        holder.contentImage.setVisibility(View.GONE);
        holder.playVideoIcon.setVisibility(View.GONE);
        holder.imgCount.setVisibility(View.GONE);
        holder.viewButton.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void setArticleMedia(PostNotificationViewHolder holder, PostNotificationMsgBean bean) {
        // The type is boxed and may be null; a null or unlisted type hides every media view, as do
        // types 0, 3 and 4.
        Integer articleType = bean.getArticleType();
        if(articleType != null && (articleType == 0 || articleType == 4 || articleType == 3)) {   //纯文字
            holder.viewButton.setVisibility(View.GONE);
            holder.playVideoIcon.setVisibility(View.GONE);
            holder.imgCount.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
        } else if(articleType != null && articleType == 1) {  //图片

            holder.viewButton.setVisibility(View.GONE);
            holder.playVideoIcon.setVisibility(View.GONE);
            // Image posts show the thumbnail together with a count overlay.
            holder.imgCount.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.VISIBLE);
            List<PostArticleInfoBean> articleInfo = bean.getArticleInfo();
            if(articleInfo != null && articleInfo.size() > 0) {
                // The count comes from getArticleInfoCount, not from the list size, and the
                // empty-string concatenation turns it into text.
                holder.imgCount.setText(""+bean.getArticleInfoCount());

                String fileName = articleInfo.get(0).getUrl();
                // Only the first entry is loaded, from its remote URL, its file name and the
                // article id.
                ImageLoadHelper.loadImageOrLocal(holder.contentImage,articleInfo.get(0).getAzureUrl(),fileName,bean.getArticleId());
            }
        } else if(articleType != null && articleType == 2) {  //视频

            holder.viewButton.setVisibility(View.GONE);
            // Video posts show the thumbnail with a play icon and no count.
            holder.playVideoIcon.setVisibility(View.VISIBLE);
            holder.imgCount.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.VISIBLE);
            List<PostArticleInfoBean> articleInfo = bean.getArticleInfo();
            if(articleInfo != null && articleInfo.size() > 0) {
                String fileName = articleInfo.get(0).getUrl();
                ImageLoadHelper.loadImageOrLocal(holder.contentImage,articleInfo.get(0).getAzureUrl(),fileName,bean.getArticleId());
            }
        } else {
            holder.viewButton.setVisibility(View.GONE);
            holder.playVideoIcon.setVisibility(View.GONE);
            holder.imgCount.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing binds before setNotices is called.
        return notices == null ? 0 : notices.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PostNotificationViewHolder
        // instances.
        bindViewHolder((PostNotificationViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is passed along but makes no difference, since there is a single layout.
        return createNoticeViewHolder(parent, viewType);
    }

    /**
     * Builds the tag phrase for schedule rows. Null or empty gives an empty string, [A] gives
     * "with_only A", [A, B] gives "with_only A and B", and [A, B, C] gives "with_only A and B
     * others " with a trailing space. Here with_only, and and others stand for the string
     * resources.
     */
    public static String joinTagNames(List<String> beansTemp) {
        if (beansTemp == null || beansTemp.size() == 0) {
            return "";
        }
        // Past the guard above, the size is always at least 1.
        int beansTempSize = beansTemp == null ? 0 : beansTemp.size();
        StringBuilder stringBuilder = new StringBuilder();
        if(beansTempSize > 2) {
            // The k<=1 bound stops after two names. At k=1 the "and" separator goes before the
            // second name and the "others" text goes after it.
            for (int k = 0; beansTemp != null && k < beansTemp.size() && k<=1; k++) {
                stringBuilder.append((k > 0 ? (" " + StringUtils2.getString(R.string.post_txt_notification_live_and) + " ") : ""));
                stringBuilder.append(beansTemp.get(k));
                stringBuilder.append(k == 1 ? (" " + StringUtils2.getString(R.string.post_txt_notification_live_others) + " ") : "");
            }
        } else {
            // With one or two names, each name after the first is preceded by the "and" separator.
            for (int k = 0; beansTemp != null && k < beansTemp.size(); k++) {
                stringBuilder.append((k > 0 ? (" " + StringUtils2.getString(R.string.post_txt_notification_live_and) + " ") : ""));
                stringBuilder.append(beansTemp.get(k));
            }
        }
        // The "with only" text always leads, separated from the names by one space.
        return StringUtils2.getString(R.string.post_txt_notification_live_with_only) + " " + stringBuilder.toString();
    }
}
