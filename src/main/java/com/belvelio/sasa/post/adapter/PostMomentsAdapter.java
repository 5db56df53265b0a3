/*
 * Binds a mixed list of moment posts into RecyclerView rows, picking one of fourteen layouts by
 * item type: seven post kinds (types 0 to 6) and their forwarded forms (types 10 to 16). Every row
 * first goes through bindCommon, which fills the author header, the visibility and expiry icons,
 * tags, feeling, translation block, ad block, time line, resend icon, like bar and pin banner. A
 * type-specific binder then fills the media area. Clicks reach the host either as adapter
 * child-click ids or as direct calls on the MomentActionListener given to the constructor. The
 * adapter also holds shared playback state: the one AudioPlayView playing now, which is stopped
 * when another view starts or when the host calls stopPlayingAudio or stopAudioByPath. It updates
 * live rows from downloader callbacks by matching download URLs.
 */
package com.belvelio.sasa.post.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.bean.TagUserBean;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PicScrollView;
import com.belvelio.sasa.post.business.view.PostForwardCardViewAudio;
import com.belvelio.sasa.post.business.view.PostForwardCardViewImage;
import com.belvelio.sasa.post.business.view.PostForwardCardViewLive;
import com.belvelio.sasa.post.business.view.PostForwardCardViewLocation;
import com.belvelio.sasa.post.business.view.PostForwardCardViewText;
import com.belvelio.sasa.post.business.view.PostForwardCardViewUrl;
import com.belvelio.sasa.post.business.view.PostForwardCardViewVideo;
import com.belvelio.sasa.post.business.view.PostLikeCommentView;
import com.belvelio.sasa.post.business.view.PostLiveVideoItemView;
import com.belvelio.sasa.post.business.view.PostLocationMapView;
import com.belvelio.sasa.post.business.view.PostUrlLinkViewV2;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewExpandable;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.List;

public class PostMomentsAdapter extends BaseMultiItemQuickAdapter<MomentBean, BaseViewHolder> {
    /**
     * Width of each picture, passed only to PicScrollView.
     */
    private int picWidth;
    /**
     * Media height shared by the picture scroller, the live video view and the video helper.
     */
    private int mediaHeight;
    /**
     * Height used with screenWidth for the forwarded image and forwarded location cards.
     */
    private int imageHeight;
    /**
     * Width given to every forwarded card that shows media (image, video, live, location).
     */
    private int screenWidth;
    /**
     * Media width used by the live video view and by MomentVideoHelper.
     */
    private int mediaWidth;
    /**
     * Stays 0 until the first content text view has been laid out, then holds that view's width
     * for all later binds. Rows bound before the measurement pass 0 to setTextWithState.
     */
    private int contentWidth;//文本的最大宽度
    /**
     * Height used for the forwarded video and forwarded live cards.
     */
    private int videoHeight;
    /**
     * Must be non-null, because the like bar, video, audio and click callbacks call it without a
     * check.
     */
    private MomentActionListener actionListener;
    /**
     * In detail mode the like bar and more button are hidden and the content text is not
     * clickable. Audio play and body clicks are routed to onCommentClick.
     */
    private boolean isDetailMode;
    /**
     * One of the four conditions that must all hold before the pin-on-top banner can appear.
     */
    private boolean canPinTop;

    /**
     * 记录当前播放音频
     */
    private AudioPlayView playingAudioView;

    /**
     * Expand/shrink state of the content text, keyed by data position. bindContentText reads it,
     * and a missing key gives state 0.
     */
    private SparseArray<Integer> textPositionStates = new SparseArray<>();

    /**
     * Registers the layout for each item type. Every MomentBean in the list must report one of
     * these types, because the library looks up the layout by that type.
     */
    public PostMomentsAdapter(List<MomentBean> data, int picWidth, int mediaHeight,
                              int screenWidth, int imageHeight, int mediaWidth,
                              int videoHeight, MomentActionListener actionListener,
                              boolean isDetailMode, boolean canPinTop) {
        super(data);
        addItemType(0, R.layout.activity_post_moment_list_item_text);
        addItemType(1, R.layout.activity_post_moment_list_item_img);
        addItemType(2, R.layout.activity_post_moment_list_item_video);
        addItemType(3, R.layout.activity_post_moment_list_item_audio);
        addItemType(4, R.layout.activity_post_moment_list_item_url);
        addItemType(5, R.layout.activity_post_moment_list_item_live);
        addItemType(6, R.layout.activity_post_moment_list_item_location);

        // Forwarded variants are the base type plus 10. For example, a forwarded video is 2 + 10 =
        // 12 and uses the video_forward layout.
        addItemType(10, R.layout.activity_post_moment_list_item_text_forward);
        addItemType(11, R.layout.activity_post_moment_list_item_img_forward);
        addItemType(12, R.layout.activity_post_moment_list_item_video_forward);
        addItemType(13, R.layout.activity_post_moment_list_item_audio_forward);
        addItemType(14, R.layout.activity_post_moment_list_item_url_forward);
        addItemType(15, R.layout.activity_post_moment_list_item_live_forward);
        addItemType(16, R.layout.activity_post_moment_list_item_location_forward);

        this.picWidth = picWidth;
        this.mediaHeight = mediaHeight;
        this.imageHeight = imageHeight;
        this.screenWidth = screenWidth;
        this.mediaWidth = mediaWidth;
        this.videoHeight = videoHeight;
        this.actionListener = actionListener;
        this.isDetailMode = isDetailMode;
        this.canPinTop = canPinTop;
    }


    /**
     * The library calls this for each row it binds, with the bean at that row.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, MomentBean momentBean) {
        bindItem(baseViewHolder, momentBean);
    }

    /**
     * The common part is bound first, so the type binders only deal with their own media area.
     * Type 0 (plain text) has no case because bindCommon already sets the content text. An unknown
     * type gets only the common part.
     */
    protected void bindItem(final BaseViewHolder holder, final MomentBean feed) {
        bindCommon(holder, feed);
        switch (holder.getItemViewType()) {
            case 1:
                bindPicScroll(holder, feed);
                break;
            case 2:
                bindVideo(holder, feed);
                break;
            case 3:
                bindAudio(holder, feed);
                break;
            case 4:
                bindUrl(holder, feed);
                break;
            case 5:
                bindLiveVideo(holder, feed);
                break;
            case 6:
                bindLocation(holder, feed);
                break;
            case 10:
                bindTextForward(holder, feed);
                break;
            case 11:
                bindImageForward(holder, feed);
                break;
            case 12:
                bindVideoForward(holder, feed);
                break;
            case 13:
                bindAudioForward(holder, feed);
                break;
            case 14:
                bindUrlForward(holder, feed);
                break;
            case 15:
                bindLiveForward(holder, feed);
                break;
            case 16:
                bindLocationForward(holder, feed);
                break;
            default:
                break;
        }
    }

    /**
     * Fills every view that all fourteen layouts share. Branches on whether the post is an ad,
     * whether it belongs to the current user and whether the adapter is in detail mode.
     */
    private void bindCommon(final BaseViewHolder holder, final MomentBean feed) {

        //公共部分
        String nickName = feed.getNickName();
        String username = feed.getUsername();
        holder.setText(R.id.tv_nick_name, nickName);
        // A null or empty username hides the handle line. Otherwise it is shown with an "@"
        // prefix.
        if (!TextUtils.isEmpty(username)) {
            holder.setText(R.id.tv_username, "@" + username);
            holder.getView(R.id.tv_username).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_username).setVisibility(View.GONE);
        }
        holder.addOnClickListener(R.id.tv_nick_name);
        // showStatusIcon shows the visibility icon only on the current user's own posts.
        showStatusIcon(feed.getUserId(), feed.getViewable(), holder.getView(R.id.iv_status));
        int momentState = feed.getState();
        final ImageButton imgExpireStatus = holder.getView(R.id.img_expire_status);
        holder.addOnClickListener(R.id.img_expire_status);
        // The state is treated as bit flags. The icon appears when either expiry state applies,
        // and it is drawn selected only when all EXPIRE_READY bits are set in the state.
        if (MomentState.checkState(momentState, MomentState.EXPIRE_READY.getCode()) ||
                MomentState.checkState(momentState, MomentState.EXPIRE.getCode())) {
            imgExpireStatus.setVisibility(View.VISIBLE);
            imgExpireStatus.setSelected((momentState & MomentState.EXPIRE_READY.getCode()) == MomentState.EXPIRE_READY.getCode());
        } else {
            imgExpireStatus.setVisibility(View.GONE);
        }
        final TextView tvTagUsers = holder.getView(R.id.tv_tag_users);
        List<TagUserBean> tagList = feed.getTagList();
        // A null or empty tag list hides the tag line. Otherwise the names are joined by
        // joinTagNames.
        if (tagList != null && tagList.size() > 0) {
            String tagUserNames = joinTagNames(tagList);
            tvTagUsers.setText(tagUserNames);
            tvTagUsers.setVisibility(View.VISIBLE);
        } else {
            tvTagUsers.setVisibility(View.GONE);
        }
        final TextView tvFeeling = holder.getView(R.id.tv_feeling);
        FeelingListBean emoji = feed.getEmoji();
        if (emoji != null) {
            tvFeeling.setText(emoji.getFeelingValue());
            tvFeeling.setVisibility(View.VISIBLE);
        } else {
            tvFeeling.setVisibility(View.GONE);
        }

        final ActiveIconImageView mIvActiveIcon = holder.getView(R.id.iv_active_icon);
        mIvActiveIcon.setActiveIcon(feed.getActiveIcon(), feed.getActiveType());
        holder.addOnClickListener(R.id.tv_tag_users);
        final HeadImageView mIvHeader = holder.getView(R.id.header_img);
        mIvHeader.setHeadImage(feed.getUserType(), feed.getUserId(), feed.getImage(), feed.getActiveType());

        //文本部分
        PostTextViewExpandable tvContent = holder.getView(R.id.tv_content_txt);
        tvContent.setOnClickListener(null);
        // Layout position minus header count gives the index in the data list. For example, with
        // one header, layout position 3 is data index 2. This index keys the text state and is
        // captured by the like-list callback.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        //翻译
        View translation = holder.getView(R.id.root_translation);
        // The translation row is hidden for empty content and for ads. When it is shown, the
        // Google logo appears only if a translated text exists.
        if (TextUtils.isEmpty(feed.getArticleContent()) || feed.isMomentAd()) {
            translation.setVisibility(View.GONE);
        } else {
            final LinearLayout llGoogleLogo = holder.getView(R.id.ll_google_logo);
            translation.setVisibility(View.VISIBLE);
            if (StringUtils2.isNotEmpty(feed.getArticleContentTranslation())) {
                llGoogleLogo.setVisibility(View.VISIBLE);
            } else {
                llGoogleLogo.setVisibility(View.GONE);
            }
        }
        final TextView tvPowered = holder.getView(R.id.tv_powered);
        final TextView tvTimeAddress = holder.getView(R.id.tv_time_address);
        if (feed.isMomentAd()) {
            // An ad counts as the user's own only when both the user id and the user type match
            // the current account. The same id with a different type is treated as someone else's
            // ad.
            boolean isSelf = TextUtils.equals(feed.getUserId(), UserCookies.getUserInfo().getUserId()) && feed.getUserType() == PostPrefs.getInstance().getUserType();
            // Campaign status 2 gives main-colour text on the green background. Any other status
            // gives gray text on the gray background.
            if (feed.getCampaignStatus() != 2) {
                tvPowered.setTextColor(mContext.getResources().getColor(R.color.text_color_gray2));
                tvPowered.setBackgroundResource(R.drawable.post_bg_radius4_white_gary);
            } else {
                tvPowered.setTextColor(mContext.getResources().getColor(R.color.color_main));
                tvPowered.setBackgroundResource(R.drawable.post_bg_radius4_white_green);
            }
            // The owner sees the ad laid out like a normal post, with no ad info block. Other
            // viewers see the article content as the ad title, the time line made INVISIBLE (it
            // keeps its space), and the action button.
            if (isSelf) {
                tvPowered.setVisibility(View.VISIBLE);
                tvTimeAddress.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                bindContentText(tvContent, feed, position);
                holder.getView(R.id.ll_ad_info).setVisibility(View.GONE);
            } else {
                tvTimeAddress.setVisibility(View.INVISIBLE);
                tvPowered.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.tv_ad_title)).setText(feed.getArticleContent());
                TextView tvAdAction = holder.getView(R.id.tv_ad_action);
                AdCampaignBean campaign = feed.getCampaign();
                // The ad info block and its button label appear only when the ad carries a
                // campaign.
                if (campaign != null) {
                    holder.getView(R.id.ll_ad_info).setVisibility(View.VISIBLE);
                    //广告按钮 0:查看资料 1:聊天 2:访问网页 3:了解更多 4:关注我
                    int adButtonType = campaign.getButton();
                    if (adButtonType == 3) {
                        tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_button_state_visit_more));
                    } else if (adButtonType == 2) {
                        tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_button_state_visit_page));
                    } else if (adButtonType == 0) {
                        tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_button_state_view_profile));
                    } else if (adButtonType == 1) {
                        tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_button_state_chat));
                    } else if (adButtonType == 4) {
                        // For the follow button, followed == 1 shows the "following" label. Any
                        // other value shows "follow me".
                        if (feed.getFollowed() == 1) {
                            tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_following));
                        } else {
                            tvAdAction.setText(StringUtils2.getString(R.string.post_txt_ad_button_state_follow_me));
                        }
                    }
                } else {
                    holder.getView(R.id.ll_ad_info).setVisibility(View.GONE);
                }
                holder.addOnClickListener(R.id.tv_ad_action);
            }
        } else {
            tvPowered.setVisibility(View.GONE);
            tvTimeAddress.setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_ad_info).setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            bindContentText(tvContent, feed, position);
        }
        //时间
        holder.setText(R.id.tv_time_address, TimeUtil.formatWithSuffix(feed.getCreateTime(), feed.getLocation()));
        //发送失败，重新发送
        holder.setVisible(R.id.img_resend, feed.getPostMomentBean() != null && feed.getPostMomentBean().getIsPostFail() == 1);
        holder.addOnClickListener(R.id.img_resend);
        /*喜欢评论爱心*/
        final PostLikeCommentView likeCommentView = holder.getView(R.id.post_like_comment_view);
        // All four callbacks do nothing when the row carries a PostMomentBean. onLikeClick passes
        // the position reported by the view, while onLikeListClick passes the index captured when
        // the row was bound.
        likeCommentView.bindWithPosition(feed, holder.getLayoutPosition() - getHeaderLayoutCount(), new PostLikeCommentView.OnLikeActionListener() {
            @Override
            public void onLikeClick(MomentBean bean, int currentPosition) {
                if (feed.getPostMomentBean() == null) {
                    actionListener.onItemClick(bean, currentPosition);
                }
            }

            @Override
            public void onLikeListClick(MomentBean bean) {
                if (feed.getPostMomentBean() == null) {
                    actionListener.onItemLongClick(bean, position);
                }
            }

            @Override
            public void onShareClick(MomentBean bean, int n) {
                if (feed.getPostMomentBean() == null) {
                    actionListener.onMoreClick(bean, n);
                }
            }

            @Override
            public void onCommentClick(MomentBean bean) {
                if (feed.getPostMomentBean() == null) {
                    PostDetailActivity.start(mContext, bean.getArticleId());
                }
            }
        });
        //置顶
        View llPinOnTop = holder.getView(R.id.ll_pin_on_top);
        View viewDividingLine = holder.getView(R.id.view_dividing_line);
        // The pin banner needs all of these: the global AppConfig flag, canPinTop, list mode and a
        // nonzero top value. On top of that, the current user must own the post by both id and
        // user type.
        if (AppConfig.pinTopEnabled && canPinTop && !isDetailMode && feed.getTop() != 0) {
            if (UserCookies.getUserInfo().getUserId().equals(feed.getUserId()) && PostPrefs.getInstance().getUserType() == feed.getUserType()) {
                llPinOnTop.setVisibility(View.VISIBLE);
            } else {
                llPinOnTop.setVisibility(View.GONE);
            }
        } else {
            llPinOnTop.setVisibility(View.GONE);
        }
        // In detail mode the divider is hidden only at layout position 0. That is the raw
        // position, with no header count subtracted.
        if (isDetailMode) {//详情
            likeCommentView.setVisibility(View.GONE);
            if (holder.getLayoutPosition() == 0) {
                viewDividingLine.setVisibility(View.GONE);
            } else {
                viewDividingLine.setVisibility(View.VISIBLE);
            }
            // setGone(id, false) hides the more button in detail mode, and setGone(id, true) shows
            // it in list mode.
            holder.setGone(R.id.btn_more, false);
            tvContent.setFocusable(false);
            tvContent.setClickable(false);
            // In detail mode the content text is made non-clickable, but its id is still
            // registered as a child click, so taps reach the adapter's child-click listener
            // instead.
            holder.addOnClickListener(R.id.tv_content_txt);
        } else {//列表
            likeCommentView.setVisibility(View.VISIBLE);
            viewDividingLine.setVisibility(View.VISIBLE);
            holder.setGone(R.id.btn_more, true);
            tvContent.setFocusable(true);
            tvContent.setClickable(true);
        }
        // These ids are registered on every row. The host's item-child-click listener tells them
        // apart by view id.
        holder.addOnClickListener(R.id.btn_add_comment);
        holder.addOnClickListener(R.id.btn_switch_emoji);
        holder.addOnClickListener(R.id.btn_more);
        holder.addOnClickListener(R.id.header_img);
        holder.addOnClickListener(R.id.url_link_view);
        holder.addOnClickListener(R.id.tv_unpin);

    }

    /**
     * The translated text is shown instead of the original whenever it is non-empty. Empty text
     * hides the view. Mentions and labels are applied only to untranslated text, because they
     * belong to the original wording.
     */
    private void bindContentText(PostTextViewExpandable contentTextView, final MomentBean tmpModel, int position) {
        String oldContent = tmpModel.getArticleContent();
        String newContent = tmpModel.getArticleContentTranslation();
        String content = oldContent;
        if (StringUtils2.isNotEmpty(newContent)) {
            content = newContent;
        }
        if (TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            // The width can only be read after layout. post() defers the measurement, so this bind
            // still passes the current value (0) to setTextWithState.
            if (contentWidth == 0) {
                contentTextView.post(() -> measureContentWidth(contentTextView));
            }
            //设置position是为了获取文本展开收起状态的时候使用
            contentTextView.setTag(position);
            contentTextView.setNotExpand(true);
            // Expanding opens PostDetailActivity with the whole moment. Shrinking does nothing
            // here.
            contentTextView.setExpandListener(new PostTextViewExpandable.ExpandListener() {
                @Override
                public void onExpand(PostTextViewExpandable tvExpandable) {
                    PostDetailActivity.startWithMoment(mContext, tmpModel.getArticleId(), tmpModel);
                }

                @Override
                public void onShrink(PostTextViewExpandable tvExpandable) {
                }
            });

            Integer state = textPositionStates.get(position);
            if (StringUtils2.isEmpty(newContent)) {
                contentTextView.setSpanData(tmpModel.getHintUserList(), tmpModel.getLabelList());
            } else {
                contentTextView.setSpanData((List) null, (List) null);
            }
            // A position with no stored state is drawn with state 0.
            contentTextView.setTextWithState(content, contentWidth, state != null ? state : 0);
        }
    }

    /**
     * Runs on the view's message queue after layout. It overwrites the single shared width that
     * every row uses.
     */
    private void measureContentWidth(PostTextViewExpandable contentTextView) {
        contentWidth = contentTextView.getWidth();
    }

    /**
     * Joins the nicknames with a middle dot and no trailing separator. For example, ["Ann", "Bo",
     * "Cy"] becomes "Ann·Bo·Cy", and a single tag gives just "Ann".
     */
    private String joinTagNames(List<TagUserBean> tagList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tagList.size(); i++) {
            sb.append(tagList.get(i).getNick());
            if (i != tagList.size() - 1) {
                sb.append("·");
            }
        }
        return sb.toString();
    }

    /**
     * Hands the whole moment, the picture size and the listener to PicScrollView, which lays out
     * the pictures.
     */
    private void bindPicScroll(BaseViewHolder holder, MomentBean feed) {
        //图片部分
        PicScrollView picScrollView = holder.getView(R.id.pic_scroll_view);
        picScrollView.bindMoment(feed, picWidth, mediaHeight, actionListener);
    }

    /**
     * Only the first article info item is played. A null or empty list hides the player.
     */
    private void bindAudio(BaseViewHolder holder, MomentBean feed) {
        //语音部分
        List<PostArticleInfoBean> audios = feed.getArticleInfo();
        AudioPlayView audioPlayView = holder.getView(R.id.audio_play_view);
        // The tag is set to this article id just before the check, so the comparison tests the
        // view against the row it is now bound to. The recycled view is reset before the new clip
        // is loaded.
        audioPlayView.setTag(feed.getArticleId());
        if (audios != null && audios.size() > 0) {
            if (TextUtils.equals(audioPlayView.getTag().toString(), feed.getArticleId())) {
                audioPlayView.reset();
            }
            audioPlayView.setArticleInfo(audios.get(0), feed.getArticleId());
            audioPlayView.setVisibility(View.VISIBLE);
            // In detail mode both the play button and the view body call onCommentClick with the
            // row's data index. Outside detail mode no click handlers are set here.
            if (isDetailMode) {
                audioPlayView.getPlayButton().setOnClickListener((v) -> onPlayClick(feed, holder, v));
                audioPlayView.setOnClickListener((v) -> onItemClick(feed, holder, v));
            }
            // Keeps at most one playing audio view. The first playback records its view. A
            // different view stops the previous one and takes its place. A playing GSY video is
            // paused so audio and video never run together.
            audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
                @Override
                public void onPlay(AudioPlayView audioPlayView) {
                    if (playingAudioView == null) {
                        playingAudioView = audioPlayView;
                    }
                    if (playingAudioView != audioPlayView) {
                        //停止前一个
                        stopPlayingAudio();
                        playingAudioView = audioPlayView;
                    }
                    if (GSYVideoManager.instance().isPlaying()) {
                        GSYVideoManager.instance().getPlayer().pause();
                    }
                }

                @Override
                public void onStop() {

                }
            });
        } else {
            audioPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The data index is computed at click time from the holder's current layout position, not
     * captured at bind time.
     */
    private void onPlayClick(MomentBean feed, BaseViewHolder holder, View v) {
        actionListener.onCommentClick(feed, holder.getLayoutPosition() - getHeaderLayoutCount());
    }

    /**
     * Does the same as onPlayClick: a tap on the audio view's body in detail mode also goes to
     * onCommentClick.
     */
    private void onItemClick(MomentBean feed, BaseViewHolder holder, View v) {
        actionListener.onCommentClick(feed, holder.getLayoutPosition() - getHeaderLayoutCount());
    }

    /**
     * When the shared GSY player is playing under the tag "MomentList" plus this row's index, the
     * bind returns early and the running video is left alone. For example, tag "MomentList2"
     * matches data index 2.
     */
    private void bindVideo(BaseViewHolder holder, MomentBean feed) {
        String currentPlayUrl = GSYVideoManager.instance().getPlayTag();
        //正在播放的视频
        if (GSYVideoManager.instance().isPlaying() && TextUtils.equals(currentPlayUrl, "MomentList" + (holder.getLayoutPosition() - getHeaderLayoutCount()))) {
            return;
        }
        //视频部分
        List<PostArticleInfoBean> articleInfos = feed.getArticleInfo();
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        final CustomItemGSYVideoPlayer detailPlayer = holder.getView(R.id.detail_player);
        detailPlayer.setTag(feed.getArticleId());
        // The player's progress callback reports the current playback time to the listener, as a
        // tap would.
        detailPlayer.setCallback(() -> onVideoProgress(feed, position, detailPlayer));
        detailPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onAutoComplete(String s, Object... objects) {

            }

            @Override
            public void onStartPrepared(String s, Object... objects) {

            }

            // Tapping the video's blank area first stops any playing audio, then passes the
            // current playback time so the receiver can continue from there.
            @Override
            public void onClickBlank(String s, Object... objects) {
                stopPlayingAudio();
                actionListener.onItemClickWithTime(feed, position, detailPlayer.getCurrentPositionWhenPlaying());
            }

            @Override
            public void onPrepared(String s, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {

            }

            @Override
            public void onClickStartError(String s, Object... objects) {

            }

            @Override
            public void onClickStop(String s, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickResume(String s, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {

            }

            @Override
            public void onPlayError(String s, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {

            }
        });
        // A new helper is created on every bind with the row index, the media list, the sizes and
        // the article id, and it starts playback immediately.
        MomentVideoHelper videoHelper = new MomentVideoHelper(mContext, holder.getLayoutPosition() - getHeaderLayoutCount(), detailPlayer,
                articleInfos, mediaWidth, mediaHeight, feed.getArticleId(), null);
        videoHelper.startPlayback();
    }

    /**
     * Reports the moment, the index captured at bind and the player's current time.
     */
    private void onVideoProgress(MomentBean feed, int position, CustomItemGSYVideoPlayer detailPlayer) {
        actionListener.onItemClickWithTime(feed, position, detailPlayer.getCurrentPositionWhenPlaying());
    }

    /**
     * The live view gets the whole moment plus the shared media size.
     */
    private void bindLiveVideo(BaseViewHolder holder, MomentBean feed) {
        PostLiveVideoItemView videoItemView = holder.getView(R.id.postLiveVideoItemView);
        videoItemView.bindLiveInfo(feed, mediaWidth, mediaHeight);
    }

    /**
     * Returns without binding when there is no article info. Only the first item is used, and a
     * null first item is skipped.
     */
    private void bindUrl(BaseViewHolder holder, MomentBean feed) {
        final PostUrlLinkViewV2 urlLinkView = holder.getView(R.id.url_link_view);
        if (feed.getArticleInfo() == null || feed.getArticleInfo().size() <= 0) {
            return;
        }
        PostArticleInfoBean postArticleInfoBean = feed.getArticleInfo().get(0);
        if (postArticleInfoBean != null) {
            urlLinkView.bind(postArticleInfoBean.getTitle(), postArticleInfoBean.getUrl(),
                    postArticleInfoBean.getImgUrl(), postArticleInfoBean.getImgWidth());
        }
    }

    /**
     * Only the first article info item is shown, with the moment's location text and an empty
     * second label.
     */
    private void bindLocation(BaseViewHolder holder, MomentBean feed) {
        PostLocationMapView locationInfoView = holder.getView(R.id.post_location_map_view);
        List<PostArticleInfoBean> articleInfos = feed.getArticleInfo();
        if (articleInfos != null && articleInfos.size() > 0) {
            PostArticleInfoBean articleInfo = articleInfos.get(0);
            locationInfoView.bindLinkInfo(feed.getLocation(), "", articleInfo);
            locationInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates are stored as strings. A null or non-numeric value makes parsing
                    // throw, and the click then only prints the stack trace and opens nothing.
                    double latitude, longitude;
                    try {
                        latitude = Double.parseDouble(feed.getLatitude());
                        longitude = Double.parseDouble(feed.getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    String address = feed.getLocation();
                    LocationActivity.start(mContext, latitude, longitude, address, "");
                }
            });
        }
    }

    /**
     * This and the other forward binders read the forwarded article. When it is null, neither data
     * nor a click listener is set. A click opens the detail page of the forwarded article, not of
     * the outer post.
     */
    private void bindAudioForward(BaseViewHolder holder, MomentBean feed) {
        PostForwardCardViewAudio forwardView = (PostForwardCardViewAudio) holder.getView(R.id.post_forward_view);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.setData(transArticleBo);
            forwardView.setOnClickListener((v) -> onAudioForwardClick(transArticleBo, v));
        }
    }

    /**
     * Opens the forwarded article by its own id.
     */
    private void onAudioForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The forwarded text card gets only the forwarded bean, with no size values.
     */
    private void bindTextForward(BaseViewHolder holder, MomentBean feed) {
        //文本部分
        PostForwardCardViewText tvForwardTxt = (PostForwardCardViewText) holder.getView(R.id.post_forward_view);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            tvForwardTxt.setData(transArticleBo);
            tvForwardTxt.setOnClickListener((v) -> onTextForwardClick(transArticleBo, v));
        }
    }

    private void onTextForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The image card is sized with screenWidth and imageHeight.
     */
    private void bindImageForward(BaseViewHolder holder, MomentBean feed) {
        //图片部分
        PostForwardCardViewImage forwardView = (PostForwardCardViewImage) holder.getView(R.id.post_forward_view);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.bindForward(transArticleBo, screenWidth, imageHeight);
            forwardView.setOnClickListener((v) -> onImageForwardClick(transArticleBo, v));
        }
    }

    private void onImageForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The link card takes only the forwarded bean.
     */
    private void bindUrlForward(BaseViewHolder holder, MomentBean feed) {
        //链接部分
        PostForwardCardViewUrl forwardView = (PostForwardCardViewUrl) holder.getView(R.id.post_forward_view);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.setData(transArticleBo);
            forwardView.setOnClickListener((v) -> onUrlForwardClick(transArticleBo, v));
        }
    }

    private void onUrlForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The video card is sized with screenWidth and videoHeight.
     */
    private void bindVideoForward(BaseViewHolder holder, MomentBean feed) {
        //视频
        PostForwardCardViewVideo forwardView = (PostForwardCardViewVideo) holder.getView(R.id.post_forward_view);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.bindForward(transArticleBo, screenWidth, videoHeight);
            forwardView.setOnClickListener((v) -> onVideoForwardClick(transArticleBo, v));
        }
    }

    private void onVideoForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The live card uses its own view id (post_forward_view_live) and the same size as the video
     * card.
     */
    private void bindLiveForward(BaseViewHolder holder, MomentBean feed) {
        //直播
        PostForwardCardViewLive forwardView = (PostForwardCardViewLive) holder.getView(R.id.post_forward_view_live);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.bindForward(transArticleBo, screenWidth, videoHeight);
            forwardView.setOnClickListener((v) -> onLiveForwardClick(transArticleBo, v));
        }
    }

    private void onLiveForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * The location card uses its own view id and the image card's size.
     */
    private void bindLocationForward(BaseViewHolder holder, MomentBean feed) {
        //地址
        PostForwardCardViewLocation forwardView = (PostForwardCardViewLocation) holder.getView(R.id.post_forward_view_location);
        MomentBean.ForwardBean transArticleBo = feed.getTransArticleBo();
        if (transArticleBo != null) {
            forwardView.bindForward(transArticleBo, screenWidth, imageHeight);
            forwardView.setOnClickListener((v) -> onLocationForwardClick(transArticleBo, v));
        }
    }

    private void onLocationForwardClick(MomentBean.ForwardBean transArticleBo, View v) {
        PostDetailActivity.start(mContext, transArticleBo.getArticleId());
    }

    /**
     * Shown only when the post belongs to the current user. Status 2, 1, 3, 4 and 5 pick the
     * private, public, followers, viewable-by and no-see-by drawables. Any other value hides the
     * icon.
     */
    private void showStatusIcon(String userId, int status, ImageView imageView) {
        //公开，私密，半公开
        if (TextUtils.equals(UserCookies.getUserInfo().getUserId(), userId)) {
            imageView.setVisibility(View.VISIBLE);
            if (status == 2) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_private));
            } else if (status == 1) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_public));
            } else if (status == 3) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_followers));
            } else if (status == 4) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_viewable_by));
            } else if (status == 5) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_no_see_by));
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


    /**
     * Stops the recorded audio view if there is one. The reference is kept, so a later onPlay from
     * the same view does not stop anything.
     */
    public void stopPlayingAudio() {
        if (playingAudioView != null) {
            playingAudioView.stop();
        }
    }

    /**
     * 下载器任务回调
     */
    public void onDownloadTaskUpdated(DownloadTask task) {
        // A null task is ignored. Otherwise its entity goes through the same path as a direct
        // entity update.
        if (task == null) {
            return;
        }
        onDownloadEntityUpdated(task.getDownloadEntity());
    }

    /**
     * 下载器任务数据更新
     */
    public void onDownloadEntityUpdated(DownloadEntity entity) {
        // A null entity is ignored.
        if (entity == null) {
            return;
        }
        // The lookup and update are wrapped so that any exception raised while finding or changing
        // the row is caught and dropped.
        try {

            int position = findLiveItemPosition(entity.getUrl());

            MomentBean liveFeed = getData().get(position);
            liveFeed.setLiveDownloadEntity(entity);
            // -1 means no live row matched the entity's URL.
            if (position != -1) {
                getData().set(position, liveFeed);
                notifyItemChanged(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans the list in order and checks only rows whose article type is 5. It compares the URL
     * with the download URL of the row's first article info and returns the first matching index,
     * or -1.
     */
    private int findLiveItemPosition(String url) {
        List<MomentBean> data = getData();
        int position;
        for (int i = 0; i < data.size(); i++) {
            MomentBean feed = data.get(i);
            if (feed.getArticleType() == 5) {
                //直播部分
                List<PostArticleInfoBean> articleInfos = feed.getArticleInfo();
                if (articleInfos != null && articleInfos.size() > 0 && TextUtils.equals(url, articleInfos.get(0).getDownloadUrl())) {
                    position = i;
                    return position;
                }
            }
        }
        return -1;
    }


    /**
     * Clears the download entity from the matching live row and rebinds it, so the row stops
     * showing download progress.
     */
    public void onDownloadCompleted(DownloadTask task) {
        int position = findLiveItemPosition(task.getDownloadEntity().getUrl());
        if (position != -1) {
            MomentBean liveFeed = getData().get(position);
            liveFeed.setLiveDownloadEntity(null);
            notifyItemChanged(position);
        }
    }

    /**
     * 根据音频路径 停止
     */
    public void stopAudioByPath(String audioPath) {
        // Stops only the current audio view, and only when its path equals the given one. Other
        // views are left untouched.
        if (playingAudioView != null && TextUtils.equals(audioPath, playingAudioView.getAudioPath())) {
            playingAudioView.stop();
        }
    }
}
