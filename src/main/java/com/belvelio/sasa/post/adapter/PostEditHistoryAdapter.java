/*
 * Renders a list of post edit-history entries as read-only moment rows. The item type of each
 * entry (0 to 6) selects a layout registered in the constructor. convert routes through
 * bindByType, which always binds the shared header (nickname, time, avatar and text) and then, for
 * types 1 to 6, a media section: images, video, audio, link, live or location. The header also
 * sets the visibility of the row's action areas. The text view's measured width is cached in
 * contentWidth after the first text bind and reused by later binds.
 */
package com.belvelio.sasa.post.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.PostEditHistoryBean;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PicScrollView;
import com.belvelio.sasa.post.business.view.PostLiveVideoItemView;
import com.belvelio.sasa.post.business.view.PostLocationMapView;
import com.belvelio.sasa.post.business.view.PostUrlLinkViewV2;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewExpandable;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;

import java.util.List;

/**
 * 查看历史记录
 */
public class PostEditHistoryAdapter extends BaseMultiItemQuickAdapter<PostEditHistoryBean, BaseViewHolder> {
    /**
     * Used only by bindImages, which passes it to PicScrollView.
     */
    private MomentActionListener listener;
    private int mediaWidth;
    private int mediaHeight;
    /**
     * Width for the live and video sections, paired there with mediaHeight.
     */
    private int cellWidth;
    /**
     * Expand state keyed by data position. bindText reads it, and a position with no entry is
     * treated as state 0.
     */
    private SparseArray<Integer> expandStates = new SparseArray<>();
    /**
     * Stays 0 until the first text view has been laid out and measured; see bindText.
     */
    private int contentWidth;

    /**
     * Note the argument order: mediaHeight comes before mediaWidth.
     */
    public PostEditHistoryAdapter(List<PostEditHistoryBean> data, int mediaHeight, int mediaWidth, int cellWidth, MomentActionListener listener) {
        super(data);
        // Every one of these layouts is bound by bindHeader, so each needs the header view ids
        // that bindHeader looks up.
        addItemType(0, R.layout.activity_post_moment_list_item_text);
        addItemType(1, R.layout.activity_post_moment_list_item_img);
        addItemType(2, R.layout.activity_post_moment_list_item_video);
        addItemType(3, R.layout.activity_post_moment_list_item_audio);
        addItemType(4, R.layout.activity_post_moment_list_item_url);
        addItemType(5, R.layout.activity_post_moment_list_item_live);
        addItemType(6, R.layout.activity_post_moment_list_item_location);
        this.mediaWidth = mediaWidth;
        this.mediaHeight = mediaHeight;
        this.cellWidth = cellWidth;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PostEditHistoryBean item) {
        bindByType(helper, item);
    }

    protected void bindByType(BaseViewHolder helper, PostEditHistoryBean item) {

        bindHeader(helper, item);

        // The view type comes from the item's type. Case 0 is the text-only layout and needs
        // nothing beyond the header.
        switch (helper.getItemViewType()) {
            case 0:
                break;
            case 1:
                bindImages(helper, item);
                break;
            case 2:
                bindVideo(helper, item);
                break;
            case 3:
                bindAudio(helper, item);
                break;
            case 4:
                bindUrl(helper, item);
                break;
            case 5:
                bindLive(helper, item);
                break;
            case 6:
                bindLocation(helper, item);
                break;
        }
    }

    private void bindLocation(BaseViewHolder helper, PostEditHistoryBean item) {
        // Only the first resource entry is shown, with empty strings for the first two arguments.
        PostLocationMapView postLocationMapView = helper.getView(R.id.post_location_map_view);
        postLocationMapView.bindLinkInfo("", "", item.getResource().get(0));
    }

    private void bindLive(BaseViewHolder helper, PostEditHistoryBean item) {
        PostLiveVideoItemView postLiveVideoItemView = helper.getView(R.id.postLiveVideoItemView);
        // A temporary MomentBean wraps the resource list so the feed view can be reused here. The
        // view is sized with cellWidth and mediaHeight.
        MomentBean momentBean = new MomentBean();
        momentBean.setArticleInfo(item.getResource());
        postLiveVideoItemView.bindLiveInfo(momentBean, cellWidth, mediaHeight);
    }

    private void bindUrl(BaseViewHolder helper, PostEditHistoryBean item) {
        PostUrlLinkViewV2 postUrlLinkView = helper.getView(R.id.url_link_view);
        // If the resources are null or empty, or the first entry is null, no bind call is made on
        // the link view.
        if (item.getResource() != null && item.getResource().size() > 0) {
            PostArticleInfoBean postArticleInfoBean = item.getResource().get(0);
            if (postArticleInfoBean != null) {
                postUrlLinkView.bind(postArticleInfoBean.getTitle(), postArticleInfoBean.getUrl(), postArticleInfoBean.getImgUrl(), postArticleInfoBean.getImgWidth());
            }
        }
    }

    /**
     * A null or empty resource list hides the player. Otherwise the first entry is bound. The play
     * button's click listener is cleared.
     */
    private void bindAudio(BaseViewHolder helper, PostEditHistoryBean item) {
        List<PostArticleInfoBean> articleInfo = item.getResource();
        AudioPlayView audioPlay = helper.getView(R.id.audio_play_view);
        // The tag is set to this entry's id before the check below. For a non-null id the
        // comparison therefore matches, and reset runs on the recycled player before the new
        // resource is attached.
        audioPlay.setTag(item.getId());
        if (articleInfo != null && articleInfo.size() > 0) {
            if (TextUtils.equals(audioPlay.getTag().toString(), item.getId())) {
                audioPlay.reset();
            }
            audioPlay.setArticleInfo(articleInfo.get(0), item.getId());
            audioPlay.setVisibility(View.VISIBLE);
            audioPlay.getPlayButton().setOnClickListener(null);

        } else {
            audioPlay.setVisibility(View.GONE);
        }
    }

    private void bindImages(final BaseViewHolder helper, PostEditHistoryBean item) {
        PicScrollView picScrollView = helper.getView(R.id.pic_scroll_view);
        // Uses the same wrapper approach as bindLive, but is sized with mediaWidth and forwards
        // the adapter's listener to the picture view.
        MomentBean momentBean = new MomentBean();
        momentBean.setArticleInfo(item.getResource());
        picScrollView.bindMoment(momentBean, mediaWidth, mediaHeight, listener);

    }

    private void bindVideo(BaseViewHolder helper, PostEditHistoryBean item) {
        List<PostArticleInfoBean> articleInfo = item.getResource();
        // Subtracting the header count turns the adapter position into a data index. For example,
        // with one header, layout position 3 is data index 2.
        int layoutPosition = helper.getLayoutPosition() - getHeaderLayoutCount();
        CustomItemGSYVideoPlayer customItemGSYVideoPlayer = helper.getView(R.id.detail_player);
        // A new helper is built on every bind and is not kept; its last argument is null.
        MomentVideoHelper momentVideoHelper = new MomentVideoHelper(mContext, layoutPosition, customItemGSYVideoPlayer, articleInfo, cellWidth, mediaHeight, item.getId(), null);
        momentVideoHelper.startPlayback();
        // This is applied after the helper's startPlayback call on the same player.
        customItemGSYVideoPlayer.setCanPlay(false);
    }

    /**
     * 设置文本
     */
    private void bindText(final PostTextViewExpandable tvContentTxt, PostEditHistoryBean item, final int position) {
        // The text comes from item.getContent(). An empty or null txt hides the view.
        String content = item.getContent().getTxt();
        if (TextUtils.isEmpty(content)) {
            tvContentTxt.setVisibility(View.GONE);
        } else {
            tvContentTxt.setVisibility(View.VISIBLE);
            // On first use the width is unknown (0), so measurement is posted to run after layout.
            // This bind, and any bind before the posted task runs, passes width 0; later binds
            // pass the measured width.
            if (contentWidth == 0) {
                tvContentTxt.post(() -> updateContentWidth(tvContentTxt));
            }
            // position is the data index computed in bindHeader.
            tvContentTxt.setTag(position);
            tvContentTxt.setNotExpand(true);
            tvContentTxt.setExpandListener(new PostTextViewExpandable.ExpandListener() {
                @Override
                public void onExpand(PostTextViewExpandable view) {

                }

                @Override
                public void onShrink(PostTextViewExpandable view) {

                }
            });

            Integer state = expandStates.get(position);
            tvContentTxt.setTextWithState(content, contentWidth, state == null ? 0 : state);

        }
    }

    /**
     * This runs from a posted runnable, so it reads the width after the view has gone through
     * layout.
     */
    private void updateContentWidth(PostTextViewExpandable tvContentTxt) {
        contentWidth = tvContentTxt.getWidth();
    }

    private void bindHeader(BaseViewHolder helper, PostEditHistoryBean item) {
        String nickName = item.getNick();
        //设置用户昵称
        helper.setText(R.id.tv_nick_name, nickName);

        //设置动态时间
        String timeAddress = TimeUtil.formatSmart(item.getT(), false);
        helper.setText(R.id.tv_time_address, timeAddress);

        //设置动态头像
        HeadImageView headImageView = helper.getView(R.id.header_img);
        // The user type comes from PostPrefs, while the user id and head come from the entry. The
        // last argument is 0.
        headImageView.setHeadImage(PostPrefs.getInstance().getUserType(), item.getFendanoId(), item.getHead(), 0);

        //设置文本
        PostTextViewExpandable tvContentTxt = helper.getView(R.id.tv_content_txt);
        // Removes any click listener left over from a recycled row.
        tvContentTxt.setOnClickListener(null);
        // The same header-adjusted data index is used as the expand-state key.
        bindText(tvContentTxt, item, helper.getLayoutPosition() - getHeaderLayoutCount());

        // The first four calls pass false and view_line0 passes true, so the divider line is set
        // the opposite way to the action areas.
        helper.setGone(R.id.btn_more, false);
        helper.setGone(R.id.ll_pin_on_top, false);
        helper.setGone(R.id.post_like_comment_view, false);
        helper.setGone(R.id.view_dividing_line, false);
        helper.setGone(R.id.view_line0, true);
    }
}
