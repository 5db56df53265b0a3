/*
 * Backs a grouped RecyclerView of video comments. Each top-level PodCastCommentBean is a group:
 * its header row shows the comment, its child rows show the replies from getChildren(), and there
 * are no footers. Callers load the list with setData, then change it with appendComments,
 * addComment, updateComment and removeComment. Each of these changes the shared comments list and
 * calls notifyDataChanged so counts and binds are recomputed. Header and child binds fill text,
 * avatar, emoticon and long-press dialogs, and pass comment text through applyHashTags, which
 * makes "#tag " runs clickable so they open a label album list through the static appContext
 * stored by setData.
 */
package com.belvelio.fendano.podcast.home.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.dialog.CommentDialog;
import com.belvelio.fendano.podcast.home.albumdes.PodCastLabelAlbumListActivity;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentBean;
import com.belvelio.fendano.podcast.home.play.PodCastEditCommentLiveData;
import com.belvelio.fendano.podcast.view.PodCastExpandableTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe: 点滴视频评论列表adapter
 */
public class PodCastVideoCommentAdapter2 extends GroupedRecyclerViewAdapter {
    /**
     * Top-level comments in display order; the index doubles as the group position used by every
     * bind and click handler, and the field stays null until setData, appendComments or addComment
     * assigns it.
     */
    private List<PodCastCommentBean> comments;
    /**
     * Static, so shared by all instances and read by HashTagSpan.onClick, which has no adapter
     * reference; only setData assigns it, so tag clicks rely on setData having run.
     */
    private static Context appContext;
    private ReplyListener replyListener;

    public List<PodCastCommentBean> getComments() {
        return comments;
    }

    public PodCastVideoCommentAdapter2(Context context) {
        super(context);

    }

    /**
     * Keeps the caller's list by reference, so later appends and removals change that same list,
     * and records the context used for tag navigation.
     */
    public void setData(Context context, List<PodCastCommentBean> comments) {
        appContext = context;
        this.comments = comments;
        notifyDataChanged();
    }

    /**
     * Adds a page at the end; when nothing is loaded yet, the passed list itself becomes the
     * backing list.
     */
    public void appendComments(List<PodCastCommentBean> comments) {
        if (this.comments == null) {
            this.comments = comments;
        } else {
            this.comments.addAll(comments);
        }
        notifyDataChanged();
    }

    /**
     * Inserts at index 0 so a newly posted comment becomes the first group, creating the list
     * first if none is loaded.
     */
    public void addComment(PodCastCommentBean comment) {
        if (comments == null)
            comments = new ArrayList<>();
        comments.add(0, comment);
        notifyDataChanged();
    }

    /**
     * 更新评论
     */
    public void updateComment(PodCastEditCommentLiveData podCastEditCommentLiveData) {
        // Matches by id: a top-level match gets the new text and emoticon info, otherwise each of
        // that comment's replies is checked, so an edited reply is updated in place; with a null
        // or empty list nothing is changed or notified.
        if (comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++){
                //获取 bean
                if(podCastEditCommentLiveData.getCommentId().equals(comments.get(i).getId())) {
                    comments.get(i).setComment(podCastEditCommentLiveData.getComment());
                    comments.get(i).setContentInfo(podCastEditCommentLiveData.getEmoticonImageBean());
                }else {
                    //取子评论
                    for (int childPosition = 0; comments.get(i).getChildren() != null && childPosition < comments.get(i).getChildren().size(); childPosition++) {
                        if (podCastEditCommentLiveData.getCommentId().equals(comments.get(i).getChildren().get(childPosition).getId())) {
                            comments.get(i).getChildren().get(childPosition).setComment(podCastEditCommentLiveData.getComment());
                            comments.get(i).getChildren().get(childPosition).setContentInfo(podCastEditCommentLiveData.getEmoticonImageBean());
                        }
                    }
                }
            }
            notifyDataChanged();
        }
    }

    /**
     * Removes top-level comments or replies whose id equals commentId, then refreshes; commentId
     * must be non-null because equals is called on it.
     */
    public void removeComment(String commentId) {
        if (comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++){
                if(commentId.equals(comments.get(i).getId())){
                    comments.remove(i);
                }else {
                    for (int childPosition = 0; comments.get(i).getChildren() != null && childPosition < comments.get(i).getChildren().size(); childPosition++) {
                        if (commentId.equals(comments.get(i).getChildren().get(childPosition).getId())) {
                            comments.get(i).getChildren().remove(childPosition);
                        }
                    }
                }
            }
            notifyDataChanged();
        }

    }


    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getGroupCount() {
        // Zero groups when no list is loaded, which keeps the other callbacks from indexing a null
        // list.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero replies.
        PodCastCommentBean comment = comments.get(groupPosition);
        return comment.getChildren() == null ? 0 : comment.getChildren().size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group has a header, and that header row is the top-level comment itself.
        return true;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_podcast_detail_comment;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_podcast_detail_reply_child;
    }

    @Override
    public void onBindHeaderViewHolder(final BaseViewHolder holder, final int position) {

        // The text is first set collapsed at the current view width; applyHashTags then re-sets it
        // with spans only if it finds a tag, and mentioned users are applied last.
        final PodCastCommentBean bean = comments.get(position);
        holder.setText(R.id.tv_user_name, comments.get(position).getName());

        PodCastExpandableTextView tv_content = (PodCastExpandableTextView) holder.get(R.id.tv_content);
        tv_content.setCollapsibleText(comments.get(position).getComment(), tv_content.getWidth(), 0);
        applyHashTags(tv_content, comments.get(position).getComment(), 1);
        tv_content.setHintUsers(bean.getHintUserList(),null);

        // A comment with empty text hides the content view so it takes no space.
        if (StringUtils2.isEmpty(bean.getComment())){
            tv_content.setVisibility(View.GONE);
        }else {
            tv_content.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.tv_time, comments.get(position).getCreateTime());
        holder.get(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyListener != null) {
                    // Reads the comment at click time, using the position captured when the row
                    // was bound.
                    PodCastCommentBean podCastCommentBean =  comments.get(position);
                    replyListener.onReply(podCastCommentBean, holder.itemView);
                }
            }
        });
        ImageView headIcon = (ImageView)holder.itemView.findViewById(R.id.img_user_icon);
		ImageUtils.loadImageWithDefault(headIcon, comments.get(position).getHeadUrl());
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Long press opens the comment dialog with state 1 and child index 0 for a header row,
        // passing whether the comment's author id equals the logged-in user's id; returning false
        // leaves the event unconsumed.
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //弹出复制对话框
                CommentDialog.show(context, comments, position, 0, holder.itemView,1,comments.get(position).getFendanoUserId().equals(UserCookies.getUserInfo().getUserId()));

                return false;
            }
        });

        LinearLayout  ll_emoticon = (LinearLayout) holder.get(com.belvelio.sasa.post.R.id.ll_emoticon);
        ImageView  iv_img_gif = (ImageView) holder.get(com.belvelio.sasa.post.R.id.iv_img_gif);
        // The emoticon row is shown only when content info exists with a non-empty URL; otherwise
        // it is GONE so a reused row does not keep a previous image visible.
        if(bean.getContentInfo() != null && StringUtils2.isNotEmpty(bean.getContentInfo().getUrl())){
            ll_emoticon.setVisibility(View.VISIBLE);
            ImageUtils.loadEmoticon(iv_img_gif, bean.getContentInfo());
        }else {
            ll_emoticon.setVisibility(View.GONE);
        }

        // The emoticon area opens the same dialog as the text, so a comment without text can still
        // be long-pressed.
        ll_emoticon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //弹出复制对话框
                CommentDialog.show(context, comments, position, 0, holder.itemView,1,comments.get(position).getFendanoUserId().equals(UserCookies.getUserInfo().getUserId()));

                return false;
            }
        });
    }

    @Override
    public void onBindChildViewHolder(final BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // Reply text is set plainly and tags use state 2, so replies are not collapsed the way
        // header text is.
        final PodCastCommentBean bean = comments.get(groupPosition).getChildren().get(childPosition);
        ImageView headIcon = (ImageView)holder.itemView.findViewById(R.id.img_user_icon);
		ImageUtils.loadImageWithDefault(headIcon, bean.getHeadUrl());
        holder.setText(R.id.tv_user_name, bean.getName());
        PodCastExpandableTextView tv_content = (PodCastExpandableTextView) holder.get(R.id.tv_content);
        tv_content.setText(bean.getComment());
        applyHashTags(tv_content, bean.getComment(), 2);
        tv_content.setHintUsers(bean.getHintUserList(),null);
        holder.setText(R.id.tv_time, bean.getCreateTime());

        // Passes both group and child positions with state 2 so the dialog can locate the reply
        // inside comments.
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //弹出复制对话框
                CommentDialog.show(context, comments, groupPosition, childPosition, holder.itemView, 2,bean.getFendanoUserId().equals(UserCookies.getUserInfo().getUserId()));

                return false;
            }
        });

        if (StringUtils2.isEmpty(bean.getComment())){
            tv_content.setVisibility(View.GONE);
        }else {
            tv_content.setVisibility(View.VISIBLE);
        }

        LinearLayout  ll_emoticon = (LinearLayout) holder.get(com.belvelio.sasa.post.R.id.ll_emoticon);
        ImageView  iv_img_gif = (ImageView) holder.get(com.belvelio.sasa.post.R.id.iv_img_gif);
        if(bean.getContentInfo() != null && StringUtils2.isNotEmpty(bean.getContentInfo().getUrl())){
            ll_emoticon.setVisibility(View.VISIBLE);
            ImageUtils.loadEmoticon(iv_img_gif, bean.getContentInfo());
        }else {
            ll_emoticon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    /**
     * 用于做标签
     */
    public static void applyHashTags(PodCastExpandableTextView textView, String passedString, int state) {
        // Creating the Spannable
        SpannableStringBuilder word = new SpannableStringBuilder(passedString);
        // A tag is '#' followed by the shortest run up to the next whitespace, so a tag at the
        // very end with no trailing space is not matched; in "hi #music now" the match is "#music
        // " at index 3.
        final String regexp = "#(.*?)\\s";

        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Creating the pattern
        Pattern pattern = Pattern.compile(regexp);
        // Create the matcher object
        Matcher matcher = pattern.matcher(passedString);
        // Iterating the matcher
        while (matcher.find()) {
            String tag = matcher.group();
            final int start = matcher.start();

            // The span covers the '#' plus the label: for "#music " at start 3 the label "music"
            // has length 5, so the span is 3 to 9 and excludes the trailing space; an empty label
            // such as "# " is skipped.
            String label = tag.replace("#","").trim();
            if (TextUtils.isEmpty(label))
                continue;

            word.setSpan(new HashTagSpan(), start, start + label.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The view is re-set after each span is added, using the same builder, so the final
            // text carries every span; if no tag matches, the text set by the caller stays as it
            // was.
            if (state == 1) {//高度支持TextView过滤后设置收缩
                textView.setCollapsibleText(word,textView.getWidth(),0);
            } else {
                textView.setText(word);
            }
        }
    }

    /**
     * Describe: 点击相应字符串
     */
    private static class HashTagSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Reads the selection, which LinkMovementMethod sets to the tapped span's range,
            // removes '#', and opens the label album list for that tag via the static appContext.
            TextView textView = (TextView) widget;
            String selectedText = textView.getText().subSequence(textView.getSelectionStart(), textView.getSelectionEnd()).toString()
                    .replaceAll("#", "").trim();
            if (StringUtils2.isNotEmpty(selectedText)) {
                PodCastLabelAlbumListActivity.start(appContext, selectedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Fixed tag color with no underline, unlike the default link style.
            ds.setColor(Color.parseColor("#15af9f"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Implemented by the host to start a reply to the given top-level comment; it also receives
     * the row view.
     */
    public interface ReplyListener {
        void onReply(PodCastCommentBean comment, View itemView);
    }

}
