/*
 * Drives the comment section of the video detail screen as a grouped list. Group 0 is a
 * placeholder whose header holds the VideoDetailHeadView, filled with video, album and
 * recommendation data. Each later group is one top-level comment, shown as its header, with its
 * replies as children. Every method shares the comments list: setComments puts an empty
 * placeholder at index 0 so that group indexes match list indexes, and the other mutators and
 * binders rely on this. Header data comes in through three setters, each of which rebinds group 0.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.ReplyTempBean;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.belvelio.sasa.watch.business.home.ReplyListActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailHeadView;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;
import com.belvelio.sasa.watch.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentAdapter2 extends GroupedRecyclerViewAdapter {

    /**
     * 视频详情
     */
    HomeVideoListResultEntity videoData;

    /**
     * The album the video belongs to; its video list decides whether the head grows to make room
     * for the album strip.
     */
    AlbumDetailsResultEntity albumData;

    /**
     * 可能喜欢的视频数据
     */
    List<HomeVideoListResultEntity> recommendedVideos;

    /**
     * After setComments, index 0 holds the placeholder for the head group and real comments start
     * at index 1.
     */
    private List<VideoCommentData> comments;

    /**
     * Captured when group 0 is bound; null until then.
     */
    private VideoDetailHeadView headView;

    private OnReplyClickListener replyClickListener;


    /**
     * Header view types returned by getHeaderViewType and turned into layouts by getHeaderLayout.
     */
    private final int headViewType = 1;

    private final int commentViewType = 2;


    public VideoCommentAdapter2(Context context) {
        super(context);
    }


    /**
     * Clears the old list before replacing it. The given list is kept and changed in place, not
     * copied, so the caller's list also gains the placeholder. A null argument gives a list
     * holding only the placeholder, which means one group.
     */
    public void setComments(List<VideoCommentData> comments) {
        if (null != this.comments) {
            this.comments.clear();
        }
        this.comments = null == comments ? new ArrayList<>() : comments;
        this.comments.add(0, new VideoCommentData());
        notifyDataChanged();
    }

    /**
     * Adds top-level comments after the existing ones. If no list exists yet, it goes through
     * setComments so the placeholder is still added; in the other branch the argument must not be
     * null. For example, with 11 groups (the placeholder plus 10) and 5 new comments, the size
     * becomes 16 and the insert is reported from 16 - 5 = 11.
     */
    public void appendComments(List<VideoCommentData> comments) {
        if (null == this.comments) {
            setComments(comments);
        } else {
            this.comments.addAll(comments);
            notifyGroupsInsertedFrom(this.comments.size() - comments.size());
        }
    }

    /**
     * pos indexes the group list with the placeholder counted, so pos 1 puts the comment first
     * under the head, while pos 0 would push the head's placeholder down.
     */
    public void addComment(int pos, VideoCommentData comment) {
        if (null == comments) return;
        comments.add(pos, comment);
        notifyDataChanged();
    }

    /**
     * The bean's group position, recorded when the reply button was tapped, picks the parent
     * comment. A missing reply list is created first. The new reply becomes child 0 so it appears
     * at the top of the thread, and a full refresh follows the child insert.
     */
    public void addReply(ReplyTempBean bean, VideoCommentData comment) {
        if (comments.get(bean.getGroupPosition()).getSonComment() == null) {
            comments.get(bean.getGroupPosition()).setSonComment(new ArrayList<>());
        }
        comments.get(bean.getGroupPosition()).getSonComment().add(0, comment);
        notifyChildInserted(bean.getGroupPosition(), 0);
        notifyDataSetChanged();
    }


    public interface OnReplyClickListener {
        void onReplyClick(ReplyTempBean replyBean, View view);
    }

    public void setReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The head group never has replies, so its placeholder comment is never read for children.
        if (groupPosition == 0) {
            return 0;
        }
        return comments.get(groupPosition).getSonComment() != null ? comments.get(groupPosition).getSonComment().size() : 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group has a header: group 0's header is the video head, and every other group's
        // header is the comment itself.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        // Type 1 (group 0) gets the head layout, and any other type gets the comment layout.
        if (viewType == headViewType) {
            return R.layout.activity_video_detail_comment_head_view;
        }
        return R.layout.activity_video_detail_comment;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_video_comment_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        if (groupPosition == 0) {
            LinearLayout view = (LinearLayout) holder.itemView;
            // Stored so that getHeadView can hand the live head to the screen.
            headView = holder.itemView.findViewById(R.id.video_detail_head_view);
            headView.setData(videoData);
            headView.setAlbumData(albumData);
            headView.setRecommendedVideoData(recommendedVideos);
            // the head's actions (like, dislike, share, wish list, follow, album, the creator's avatar) are the host screen's clicks
            if (context instanceof View.OnClickListener) {
                // Ids missing from the head layout are skipped by the null check.
                for (int id : new int[]{R.id.tv_like, R.id.tv_unlike, R.id.tv_share, R.id.tv_wish_list, R.id.tv_follow, R.id.tv_subscribe, R.id.tv_album_name, R.id.img_user_icon}) {
                    View action = headView.findViewById(id);
                    if (action != null) {
                        action.setOnClickListener((View.OnClickListener) context);
                    }
                }
            }
            // The head height is set by hand from the sections it shows. It starts at 340dp, adds
            // 40dp when the video has subtype 1 and a live state other than 2, adds 65dp when the
            // album has videos, and adds 167dp when there are recommendations. A video with
            // recommendations but no album gets 340 + 167 = 507dp.
            int height = hubert.guide.util.ScreenUtils.dp2px(context, 340);
            if (videoData != null && videoData.getSubType() == 1 && videoData.getLiveState() != 2) {
                height += hubert.guide.util.ScreenUtils.dp2px(context, 40);
            }
            if (albumData != null && albumData.getVideos() != null && albumData.getVideos().size() > 0) {
                height += hubert.guide.util.ScreenUtils.dp2px(context, 65);
            }
            if (recommendedVideos != null && recommendedVideos.size() > 0) {
                height += hubert.guide.util.ScreenUtils.dp2px(context, 167);
            }
            view.getLayoutParams().height = height;
        } else {
            // Every other group binds a top-level comment, and that comment's user must be
            // non-null.
            VideoCommentData comment = comments.get(groupPosition);
            holder.setText(R.id.tv_user_name, comment.getUser().getName());

            ExpandableTextView tvMessage = (ExpandableTextView) holder.getView(R.id.tv_comment_content);
            // The text view is hidden when the content is empty, so a comment may show only its
            // sticker.
            if (StringUtils2.isEmpty(comment.getContent())) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(comment.getContent(), tvMessage.getWidth(), 0);
            }

            //评论时间
            holder.setText(R.id.tv_time, TimeUtil.formatSmart(String.valueOf(comment.getCreateTime()), false));
            // The reply button passes the comment id, the author's name and this group position;
            // addReply later uses that position to find the thread.
            holder.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (replyClickListener != null) {
                        ReplyTempBean replyTempBean = new ReplyTempBean(comment.getId(), comment.getUser().getName(), groupPosition);
                        replyClickListener.onReplyClick(replyTempBean, holder.itemView);
                    }
                }
            });
            ImageUtils.loadAvatar((ImageView) holder.itemView.findViewById(R.id.img_user_icon), comment.getUser().getFendanoId(), comment.getUser().getHead());

            //用户头像
            holder.itemView.findViewById(R.id.img_user_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WatchPersonalCenterActivity.start(context, comment.getUser().getFendanoId());
                }
            });

            /*****贴图*****/
            LinearLayout ll_emoticon = (LinearLayout) holder.getView(com.belvelio.sasa.post.R.id.ll_emoticon);
            ImageView iv_img_gif = (ImageView) holder.getView(com.belvelio.sasa.post.R.id.iv_img_gif);
            // The sticker row shows only when content info exists with a non-empty URL. It is
            // hidden otherwise so that recycled rows do not keep an old image.
            if(comment.getContentInfo()!=null && StringUtils2.isNotEmpty(comment.getContentInfo().getUrl())) {
                ll_emoticon.setVisibility(View.VISIBLE);
                ImageUtils.loadEmoticon(iv_img_gif, comment.getContentInfo());
            }
            else {
                ll_emoticon.setVisibility(View.GONE);
            }
            /*****************/

        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Children are the replies in the group's son-comment list, and childPosition indexes that
        // list directly.
        VideoCommentData comment = comments.get(groupPosition).getSonComment().get(childPosition);
        holder.setText(R.id.tv_user_name, comment.getUser().getName());

        ExpandableTextView tvMessage = holder.itemView.findViewById(R.id.tv_comment_content);
        holder.setText(R.id.tv_time, TimeUtil.formatSmart(String.valueOf(comment.getCreateTime()), false));

        // The reply text is "@" plus the replied-to user's name and a space, followed by the
        // content. The span covers str1.length() + 1 characters, the "@" plus the name and its
        // space. For user "Amy", str1 is "Amy " (4 characters), the text is "@Amy hello", and the
        // span from 0 to 5 colours "@Amy ".
        String str1 = comment.getReplyUser().getName() + " ";
        SpannableStringBuilder str = new SpannableStringBuilder("@" + str1 + comment.getContent());
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#15AF9F")), 0, str1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Empty content hides the whole text, including the @ prefix.
        if (StringUtils2.isEmpty(comment.getContent())) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(str, tvMessage.getWidth(), 0);
        }

        // The parent's group position is passed rather than the child's, so a reply to a reply is
        // added to the same top-level thread.
        holder.getView(R.id.tv_reply).setOnClickListener(v -> onReplyClick(comment, groupPosition, holder, v));
        ImageUtils.loadAvatar((ImageView) holder.itemView.findViewById(R.id.img_user_icon), comment.getUser().getFendanoId(), comment.getUser().getHead());

        // "Show more" appears only under the last loaded reply, and only when the comment's reply
        // count is above 7. For example, with 3 replies loaded out of 12, it shows on child 2. It
        // opens the full reply list for the parent comment.
        if (childPosition == comments.get(groupPosition).getSonComment().size() - 1 && comments.get(groupPosition).getSonCommentCount() > 7) {
            holder.setVisible(R.id.tv_show_more, true);
            holder.getView(R.id.tv_show_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyListActivity.start(context, comments.get(groupPosition));
                }
            });

        } else {
            // Hidden explicitly because holders are reused for other children.
            holder.setVisible(R.id.tv_show_more, false);

        }
        //用户头像
        holder.itemView.findViewById(R.id.img_user_icon).setOnClickListener(v -> onAvatarClick(comment, v));

        /*****贴图*****/
        LinearLayout ll_emoticon = (LinearLayout) holder.getView(com.belvelio.sasa.post.R.id.ll_emoticon);
        ImageView iv_img_gif = (ImageView) holder.getView(com.belvelio.sasa.post.R.id.iv_img_gif);
        if(comment.getContentInfo()!=null && StringUtils2.isNotEmpty(comment.getContentInfo().getUrl())) {
            ll_emoticon.setVisibility(View.VISIBLE);
            ImageUtils.loadEmoticon(iv_img_gif, comment.getContentInfo());
        }
        else {
            ll_emoticon.setVisibility(View.GONE);
        }
        /*****************/
    }


    //回复评论
    private void onReplyClick(VideoCommentData comment, int groupPosition, BaseViewHolder holder, View view) {
        if (replyClickListener != null) {
            ReplyTempBean replyTempBean = new ReplyTempBean(comment.getId(), comment.getUser().getName(), groupPosition);
            replyClickListener.onReplyClick(replyTempBean, holder.itemView);
        }
    }

    //点击头像
    private void onAvatarClick(VideoCommentData comment, View view) {
        WatchPersonalCenterActivity.start(context, comment.getUser().getFendanoId());
    }

    /**
     * Each of these setters rebinds header group 0, which reloads the head and recomputes its
     * height.
     */
    public void setVideoData(HomeVideoListResultEntity data) {
        videoData = data;
        notifyHeaderChanged(0);
    }
    public void setAlbumData(AlbumDetailsResultEntity data) {
        albumData = data;
        notifyHeaderChanged(0);
    }

    public void setRecommendedVideos(List<HomeVideoListResultEntity> data) {
        recommendedVideos = data;
        notifyHeaderChanged(0);
    }

    /**
     * Null until group 0 has been bound at least once.
     */
    public VideoDetailHeadView getHeadView() {
        return headView;
    }


    @Override
    public int getHeaderViewType(int groupPosition) {
        // Group 0 gets the head type, and every other group gets the comment type.
        if(groupPosition == 0){
            return headViewType;
        }
        return commentViewType;
    }

}
