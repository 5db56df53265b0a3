/*
 * Renders a forwarded moment as a card: a header with avatar, nickname and time/location, optional
 * text, and one media area chosen by article type. bind first calls handleState; for expired,
 * deleted or offline forwards it shows an exception message, hides all media and stops. Otherwise
 * bindCommonInfo fills the header, and bind dispatches to one bindX method, which shows its own
 * media view and hides the others. The live view is inflated lazily from a ViewStub and reused.
 * The audio view reported as playing is kept so stopAudio can stop it, and the video player's
 * blank-click callback calls stopAudio.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.ImageSizeUtils;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentActionListener;
import com.belvelio.sasa.post.adapter.MomentVideoHelper;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.List;

public class PostForwardCardView extends LinearLayout {
    /**
     * width and height are stored by each bind call and are the size limits used by bindImages,
     * bindVideo and bindLive.
     */
    private int width;
    private int height;
    private Context context;
    /**
     * Null until the first live forward is bound. A ViewStub can be inflated only once, so the
     * inflated view is kept here and reused. Every non-live bind hides it.
     */
    private View liveView;
    /**
     * The audio view last reported as playing through the playback callback; it is never cleared
     * back to null.
     */
    private AudioPlayView playingAudioView;

    private MomentActionListener callback;

    public MomentActionListener getCallback() {
        return callback;
    }

    public void setCallback(MomentActionListener callback) {
        this.callback = callback;
    }

    public PostForwardCardView(Context context) {
        this(context, null);
    }

    public PostForwardCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initView(Context context) {
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this view, which every
        // findViewById here relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward, this, true);
    }

    /**
     * Article types: 0 text only, 1 images, 2 video, 3 audio, 4 link, 5 live, 6 location. Any
     * other value matches no case, so on a reused card the media views keep their visibility from
     * the previous bind.
     */
    public void bind(MomentBean.ForwardBean data, int width, int height) {
        this.width = width;
        this.height = height;
        // A false result means the exception layout is already showing and all media is hidden.
        if (!handleState(data)) {
            return;
        }
        bindCommonInfo(data);
        switch (data.getArticleType()) {
            case 0:
                hideOtherViews();
                break;
            case 1:
                bindImages(data);
                break;
            case 2:
                bindVideo(data);
                break;
            case 3:
                bindAudio(data);
                break;
            case 4:
                bindLink(data);
                break;
            case 5:
                bindLive(data);
                break;
            case 6:
                bindLocation(data);
                break;
        }
    }

    /**
     * Shared by the normal path and the exception path, so the author still appears on removed
     * forwards.
     */
    private void setHeadAndNickName(MomentBean.ForwardBean forward) {
        setViewText(R.id.tv_forward_nick_name, forward.getNick());
        ((HeadImageView) findViewById(R.id.iv_forward_user_avatar)).setHeadImage(forward.getUserType(), forward.getFendanoId(), forward.getHead(), forward.getActiveType());
        ((ActiveIconImageView) findViewById(R.id.iv_active_icon)).setActiveIcon(forward.getActiveIcon(), forward.getActiveType());
    }

    private void bindCommonInfo(MomentBean.ForwardBean forward) {
        setHeadAndNickName(forward);
        bindContent(findViewById(R.id.tv_forward_content_txt), forward);
        // TimeUtil combines the creation time and the location into the single time/address line.
        setViewText(R.id.tv_forward_time_address, TimeUtil.formatWithSuffix(forward.getCreateTime(), forward.getLocation()));
    }

    /**
     * If the state matches EXPIRE, the expired text wins over the deleted/offline text. An empty
     * exceptionContent means the forward is shown normally.
     */
    private boolean handleState(MomentBean.ForwardBean forward) {
        String exceptionContent = "";
        int state = forward.getState();

        if (MomentState.checkState(state, MomentState.EXPIRE.getCode())) {
            exceptionContent = StringUtils2.getString(R.string.post_txt_moment_forward_expired_desc);
        } else if (MomentState.checkState(state, MomentState.DELETE.getCode()) || MomentState.checkState(state, MomentState.OFFLINE.getCode())) {
            exceptionContent = StringUtils2.getString(R.string.post_txt_moment_forward_deleted_desc);
        }

        if (StringUtils2.isNotEmpty(exceptionContent)) {
            setHeadAndNickName(forward);
            TextView tvExceptionContent = findViewById(R.id.tv_exception_content);
            tvExceptionContent.setText(exceptionContent);
            setViewVisible(R.id.tv_forward_content_txt, false);
            setViewVisible(R.id.ll_root_exception, true);

            // Also hides the media left by a previous bind, since this card may be rebound to
            // another forward.
            hideOtherViews();
            // Cleared so that no stale time from an earlier bind remains under the exception
            // message.
            setViewText(R.id.tv_forward_time_address, "");
            return false;
        }
        // Reset for the normal path, because a previous bind may have shown the exception block.
        setViewVisible(R.id.ll_root_exception, false);
        return true;
    }

    /**
     * Only the first image is shown. With a null or empty list the image area is still made
     * visible, but nothing inside it is resized or reloaded.
     */
    private void bindImages(MomentBean.ForwardBean forward) {
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, true);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.post_location_map_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        List<PostArticleInfoBean> imgList = forward.getArticleInfo();
        // A throwaway MomentBean that carries only the article id into the image loader.
        MomentBean proxy = new MomentBean();
        proxy.setArticleId(forward.getArticleId());

        if (imgList != null && imgList.size() > 0) {
            // The container height comes from the first image, the given width and the stored
            // maximum height.
            int height = ImageSizeUtils.limitHeightByFirstImage(imgList, width, this.height);

            LinearLayout llImgRoot = findViewById(R.id.ll_img_root);
            ImageView ivPic = findViewById(R.id.iv_forward_pic);
            llImgRoot.getLayoutParams().height = height;
            llImgRoot.getLayoutParams().width = width;
            LayoutParams lp = (LayoutParams) ivPic.getLayoutParams();
            PostArticleInfoBean img = imgList.get(0);
            String localUrl = img.getUrl();
            // A missing dimension (0) gives no usable ratio, so the picture fills the whole
            // container box.
            if (img.getWidth() == 0 || img.getHeight() == 0) {
                lp.width = width;
                lp.height = height;
                ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                lp.width = width;
                // The ratio is rounded to one decimal. For example, 600x1000 gives 0.6, below 0.8,
                // so the image counts as tall and gets the capped height. Otherwise the height is
                // derived from the width and the image's own ratio. Both branches crop to center.
                if (ImageSizeUtils.divideDecimal(img.getWidth(), img.getHeight(), 1) < 0.8) {
                    //宽高比小于0.8视为高图
                    ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    lp.height = height;
                } else {
                    ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    lp.height = ImageSizeUtils.widthForRatio(width, img.getWidth(), img.getHeight());
                }
            }
            ivPic.setLayoutParams(lp);
            // The loader gets both the remote (Azure) url and the local url, plus the article id.
            ImageLoadHelper.loadImageOrLocal(ivPic, img.getAzureUrl(), localUrl, proxy.getArticleId());
        }
    }

    /**
     * Used for text-only forwards and by the exception path in handleState.
     */
    private void hideOtherViews() {
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.post_location_map_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
    }

    /**
     * Shows only the audio player. Its callback keeps one playing view per card: the first view to
     * play is recorded, and if a different view starts, the recorded one is stopped and replaced.
     */
    private void bindAudio(MomentBean.ForwardBean forward) {
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, true);
        setViewVisible(R.id.post_location_map_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        List<PostArticleInfoBean> imgList = forward.getArticleInfo();
        AudioPlayView audioPlayView = findViewById(R.id.audio_forward_play_view);
        audioPlayView.setTag(forward.getArticleId());
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onPlay(AudioPlayView view) {
                if (playingAudioView == null) {
                    playingAudioView = view;
                }
                if (playingAudioView != view) {
                    stopAudio();
                    playingAudioView = view;
                }
            }

            @Override
            public void onStop() {

            }
        });
        // reset clears the earlier playback state of a reused player before the first audio entry
        // is loaded. An empty list hides the player.
        if (imgList != null && imgList.size() > 0) {
            audioPlayView.reset();
            audioPlayView.setArticleInfo(imgList.get(0), forward.getArticleId());
            audioPlayView.setVisibility(VISIBLE);
        } else {
            audioPlayView.setVisibility(GONE);
            audioPlayView.reset();
        }
    }

    /**
     * Shows only the video player.
     */
    private void bindVideo(MomentBean.ForwardBean forward) {
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, true);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.post_location_map_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        List<PostArticleInfoBean> videoInfo = forward.getArticleInfo();
        CustomItemGSYVideoPlayer playerView = findViewById(R.id.detail_forward_player);
        // Only the onClickBlank override has a body. It stops this card's audio, so video and audio do not
        // play together.
        playerView.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onClickBlank(String url, Object... objects) {
                stopAudio();
            }

            @Override
            public void onStartPrepared(String url, Object... objects) {
            }

            @Override
            public void onPrepared(String url, Object... objects) {
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
            }

            @Override
            public void onClickStop(String url, Object... objects) {
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
            }

            @Override
            public void onClickResume(String url, Object... objects) {
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
            }

            @Override
            public void onPlayError(String url, Object... objects) {
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
            }
        });
        // The helper receives the stored height before the width, plus the article info list and
        // id; startPlayback is called right after building it.
        MomentVideoHelper videoHelper = new MomentVideoHelper(context, 0, playerView, videoInfo, height, width, forward.getArticleId(), null);
        videoHelper.startPlayback();
    }

    /**
     * Only the first article entry is used. An empty list or a null first entry leaves the link
     * view with whatever it showed before.
     */
    private void bindLink(MomentBean.ForwardBean forward) {
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, true);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.post_location_map_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        PostUrlLinkViewV2 urlLinkView = findViewById(R.id.url_forward_link_view);
        if (forward.getArticleInfo() != null && forward.getArticleInfo().size() > 0) {
            PostArticleInfoBean linkInfo = forward.getArticleInfo().get(0);
            if (linkInfo != null) {
                urlLinkView.bind(linkInfo.getTitle(), linkInfo.getUrl(),
                        linkInfo.getImgUrl(), linkInfo.getImgWidth());
            }
        }
    }

    //绑定位置
    private void bindLocation(MomentBean.ForwardBean forward) {
        // The map gets the forward's location string, an empty second argument and the first
        // article entry. An empty list leaves the map view visible but not rebound.
        if (liveView != null) {
            liveView.setVisibility(GONE);
        }
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        setViewVisible(R.id.post_location_map_view, true);
        PostLocationMapView postLocationMapView = findViewById(R.id.post_location_map_view);

        List<PostArticleInfoBean> mapList = forward.getArticleInfo();
        if (mapList != null && mapList.size() > 0) {
            PostArticleInfoBean mapInfo = mapList.get(0);
            postLocationMapView.bindLinkInfo(forward.getLocation(), "", mapInfo);
        }
    }


    //绑定视频直播
    private void bindLive(MomentBean.ForwardBean forward) {
        // If the first entry has liveSate 1, the "live ended" tip is shown instead of the live
        // view. A missing entry (null info) takes the else branch and shows the live view.
        setViewVisible(R.id.url_forward_link_view, false);
        setViewVisible(R.id.detail_forward_player, false);
        setViewVisible(R.id.ll_img_root, false);
        setViewVisible(R.id.audio_forward_play_view, false);
        setViewVisible(R.id.post_location_map_view, false);

        List<PostArticleInfoBean> articleList = forward.getArticleInfo();
        PostArticleInfoBean info = (articleList != null && articleList.size() > 0 ? articleList.get(0) : null);
        if (info != null && info.getLiveSate() == 1) {
            setViewVisible(R.id.ll_live_end_tips, true);
            if (liveView != null) {
                liveView.setVisibility(GONE);
            }
        } else {
            setViewVisible(R.id.ll_live_end_tips, false);
            if (liveView == null) {
                ViewStub viewStub = findViewById(R.id.view_stub_live_video);
                liveView = viewStub.inflate();
            }
            liveView.setVisibility(VISIBLE);
            //绑定视频直播Item数据
            PostLiveVideoItemView liveItemView = liveView.findViewById(R.id.postLiveVideoItemView);
            // The live item view takes a MomentBean, so the forward's fields are copied into a new
            // one; fendanoId becomes the user id and head becomes the image.
            MomentBean momentBean = new MomentBean();
            momentBean.setArticleId(forward.getArticleId());
            momentBean.setArticleContent(forward.getContent());
            momentBean.setArticleInfo(forward.getArticleInfo());
            momentBean.setLiveCount(forward.getLiveCount());
            momentBean.setUserId(forward.getFendanoId());
            momentBean.setUserType(forward.getUserType());
            momentBean.setImage(forward.getHead());
            momentBean.setNickName(forward.getNick());
            // The width and three quarters of it are passed, for example 1080 and 810.
            liveItemView.bindLiveInfo(momentBean, width * 3 / 4, width);
        }

    }

    /**
     * Stops the last recorded playing audio view; does nothing if no audio has played on this card
     * yet.
     */
    public void stopAudio() {
        if (playingAudioView != null) {
            playingAudioView.stop();
        }
    }

    /**
     * Uses GONE, not INVISIBLE, so hidden views take no space. findViewById returns null for an id
     * that is not in the inflated layout, so each id passed must exist in it.
     */
    public void setViewVisible(@IdRes int resId, boolean visible) {
        View view = findViewById(resId);
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setViewText(@IdRes int resId, CharSequence txt) {
        TextView tv = findViewById(resId);
        tv.setText(txt);
    }

    /**
     * Null or empty content hides the text view. Otherwise the @-mentioned users and labels are
     * converted into parts that setTextWithParts renders along with the text.
     */
    private void bindContent(PostTextViewAtLabel customTextView, MomentBean.ForwardBean forward) {
        String content = forward.getContent();
        if (TextUtils.isEmpty(content)) {
            // content为空，则隐藏
            customTextView.setVisibility(GONE);
        } else {
            // content非空，则显示
            customTextView.setVisibility(VISIBLE);
            customTextView.setTextWithParts(
                    content,
                    PostSpanConverter.toAtParts(forward.getHintUserList()),
                    PostSpanConverter.toLabelParts(forward.getLabelList()));
        }
    }
}
