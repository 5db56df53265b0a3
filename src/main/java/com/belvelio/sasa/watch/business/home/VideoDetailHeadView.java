/*
 * Header shown above the comments on a video detail screen. It inflates its layout in the
 * constructor and sets up a horizontal, non-vertically-scrolling recommendation strip. The host
 * feeds it through setData (title with fold toggle, counts, like state, author, live labels,
 * premiere badge), then setAlbumData and setRecommendedVideoData, which reveal their initially
 * hidden sections. Small setters then update the subscribe, follow, like and comment state.
 * setData stores payCondition and subState, which setAlbumData and setResultSubscribe later read,
 * so premiere handling depends on setData running first. Tapping a recommended item posts that
 * entity on LiveBus under "watch_open_recommended_video".
 */
package com.belvelio.sasa.watch.business.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.adapter.AlbumListAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
import com.belvelio.sasa.watch.business.view.pilelayout.FlowLayout;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.belvelio.sasa.watch.view.AlbumItemDecoration;

import java.util.List;

public class VideoDetailHeadView extends LinearLayout {
    private Context context;
    private View rootView;
    private TextView descText;
    private TextView viewCountText;
    private TextView uploadTimeText;
    private TextView likeText;
    private TextView unlikeText;
    private TextView shareText;
    private TextView wishListText;
    private TextView liveLabel;
    private TextView liveThemeName;
    private FlowLayout tagFlowLayout;
    private TextView liveTimeText;

    private ImageButton foldButton;
    /**
     * True while the title shows up to 10 lines; setData resets it to false.
     */
    private boolean expanded;
    private ImageView userIcon;
    private TextView userNameText;
    private TextView signText;
    private TextView workCountText;
    private TextView albumCountText;
    private TextView followText;
    private TextView subscribeText;
    private TextView albumNameText;
    private RecyclerView recommendedList;
    private AlbumListAdapter albumAdapter;
    private TextView commentText;
    /**
     * Subscription state where 1 means subscribed. setData reads it from the entity, and
     * setResultSubscribe overwrites it with 1 or 0.
     */
    private int subState;
    /**
     * Checked with PremiereHelper.isPremiere to choose the premiere badge and the premium-access
     * subscribe label.
     */
    private int payCondition;
    private int preDuration;
    private String expireTime;
    /**
     * True for premiere content whose subState is not 1; computed in setData.
     */
    private boolean isLocked;

    /**
     * Both shorter constructors chain to the three-argument one, which builds the views.
     */
    public VideoDetailHeadView(Context context) {
        this(context, null);
    }

    public VideoDetailHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        // attachToRoot is true, so the inflated children become children of this LinearLayout, and
        // rootView is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_video_detail_comment_head, this, true);
        descText = rootView.findViewById(R.id.tv_video_desc);
        foldButton = rootView.findViewById(R.id.iv_video_desc_fold);
        viewCountText = rootView.findViewById(R.id.tv_view_count);
        uploadTimeText = rootView.findViewById(R.id.tv_upload_time);
        liveLabel = rootView.findViewById(R.id.tv_is_live_theme);
        liveThemeName = rootView.findViewById(R.id.tv_is_live_theme_name);
        tagFlowLayout = rootView.findViewById(R.id.tag_user_flowLayout);
        liveTimeText = rootView.findViewById(R.id.tv_upload_time_live);
        likeText = rootView.findViewById(R.id.tv_like);
        unlikeText = rootView.findViewById(R.id.tv_unlike);
        shareText = rootView.findViewById(R.id.tv_share);
        wishListText = rootView.findViewById(R.id.tv_wish_list);
        commentText = rootView.findViewById(R.id.tv_comment);
        // Position 1 places each 25dp icon above its text.
        applyDrawableStyle(shareText, R.drawable.watch_share_icon, 0, 1, 25, 25);
        applyDrawableStyle(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
        applyDrawableStyle(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
        applyDrawableStyle(wishListText, R.drawable.watch_wish_list_icon, 0, 1, 25, 25);
        userIcon = rootView.findViewById(R.id.img_user_icon);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        signText = rootView.findViewById(R.id.tv_video_details_sign);
        workCountText = rootView.findViewById(R.id.tv_work_count);
        albumCountText = rootView.findViewById(R.id.tv_album_count);
        followText = rootView.findViewById(R.id.tv_follow);
        subscribeText = rootView.findViewById(R.id.tv_subscribe);
        albumNameText = rootView.findViewById(R.id.tv_album_name);
        recommendedList = rootView.findViewById(R.id.rv_recommended);
        RecyclerViewHelper.getInstance().configure(recommendedList);
        // Vertical scrolling is refused, so the strip only scrolls sideways inside the outer list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        AlbumItemDecoration decoration = new AlbumItemDecoration();
        recommendedList.setLayoutManager(layoutManager);
        recommendedList.addItemDecoration(decoration);

        // The adapter starts with null data; setRecommendedVideoData supplies the items later.
        if (albumAdapter == null) {
            albumAdapter = new AlbumListAdapter(null);
            recommendedList.setAdapter(albumAdapter);
        }
    }

    public void setData(HomeVideoListResultEntity entity) {
        // A null entity leaves every view as it was.
        if (entity == null) return;
        albumAdapter.setOnItemClickListener(VideoDetailHeadView::onRecommendedItemClick);
        findViewById(R.id.tv_horizontal_see_all).setOnClickListener(view -> onSeeAllClick(entity, view));
        payCondition = entity.getPayCondition();
        preDuration = entity.getPreDuration();
        expireTime = entity.getExpireTime();
        subState = entity.getSubState();
        isLocked = PremiereHelper.isPremiere(payCondition) && (subState != 1);

        // The title is measured on one line at the view's text size. The fold button appears only
        // when it is wider than descText's current width. Before layout that width is 0, so any
        // title wider than 0 px makes the button visible.
        TextPaint textPaint = descText.getPaint();
        textPaint.setTextSize(descText.getTextSize());
        int width = (int) textPaint.measureText(entity.getTitle());
        descText.setText(entity.getTitle());
        // Each setData call resets the title to one collapsed line.
        expanded = false;
        descText.setMaxLines(1);
        foldButton.setImageDrawable(context.getResources().getDrawable(R.drawable.watch_icon_txt_unfold));
        if (width > descText.getWidth()) {
            foldButton.setVisibility(VISIBLE);
        } else {
            foldButton.setVisibility(INVISIBLE);
        }
        // Each click flips between 10 lines with the fold icon and 1 line with the unfold icon,
        // resetting the same title text.
        foldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    foldButton.setImageDrawable(context.getResources().getDrawable(R.drawable.watch_icon_txt_fold));
                    descText.setMaxLines(10);
                    descText.setText(entity.getTitle());

                } else {
                    expanded = false;
                    foldButton.setImageDrawable(context.getResources().getDrawable(R.drawable.watch_icon_txt_unfold));
                    descText.setMaxLines(1);
                    descText.setText(entity.getTitle());
                }
            }
        });

        // Counts are written only when the count object exists; otherwise the previous texts stay.
        if (entity.getCount() != null) {
            viewCountText.setText(StringUtils2.formatString(R.string.watch_video_item_view_count_new, StringUtils2.formatWatchCount(entity.getCount().getWatch())));
            likeText.setText(StringUtils2.formatCount(entity.getCount().getLike()));
            unlikeText.setText(StringUtils2.formatCount(entity.getCount().getHate()));
            commentText.setText(StringUtils2.formatString(R.string.watch_video_details_title_comments, entity.getCount().getComment()));
        }
        uploadTimeText.setText(TimeUtil.formatSmart(String.valueOf(entity.getTime()), false));
        setLike(entity.getLikeType());
        if (entity.getUserInfo() != null) {
            setUserInfo(entity.getUserInfo());
        }
        // A video counts as live when subType is 1 and liveState is not 2. For example, subType 1
        // with liveState 2 shows the normal upload-time row.
        boolean isLive = entity.getSubType() == 1 && entity.getLiveState() != 2;

        if (isLive) {
            uploadTimeText.setVisibility(GONE);
            liveTimeText.setVisibility(VISIBLE);
            liveTimeText.setText(TimeUtil.formatSmart(String.valueOf(entity.getTime()), false));
            liveLabel.setVisibility(VISIBLE);
            // The author's name and a space go before the live text only when user info exists.
            liveLabel.setText((entity.getUserInfo() != null ? entity.getUserInfo().getName() + " " : "") + StringUtils2.getString(R.string.post_txt_live_is_live));
            liveThemeName.setVisibility(VISIBLE);
            liveThemeName.setText(entity.getTheme());
            List<VideoDetailsUserBean> urls = entity.getTagUsers();
            // Tagged users are shown only when the list has at least one entry.
            if (urls != null && urls.size() > 0) {
                tagFlowLayout.setVisibility(VISIBLE);
                tagFlowLayout.setUrls(entity.getTagUsers());
                tagFlowLayout.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onRapidClick(View v) {
                    }

                    @Override
                    protected void onClickAccepted(View v) {

                    }
                });
            } else {
                tagFlowLayout.setVisibility(GONE);
            }
        } else {
            liveTimeText.setVisibility(GONE);
            liveLabel.setVisibility(GONE);
            liveThemeName.setVisibility(GONE);
            tagFlowLayout.setVisibility(GONE);
            uploadTimeText.setVisibility(VISIBLE);
        }
        if (entity.getUserInfo() != null) {
            setUserInfo(entity.getUserInfo());
        }

        // The badge is added for premiere content; nothing here clears it for other content.
        if (PremiereHelper.isPremiere(payCondition)) {
            showPremiereBadge();
        }
    }


    /**
     * Static handler that casts the tapped item back to the video entity and broadcasts it for the
     * host to open.
     */
    private static void onRecommendedItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeVideoListResultEntity entity = (HomeVideoListResultEntity) adapter.getItem(position);
        assert entity != null;
        LiveBus.getInstance().post("watch_open_recommended_video", entity);
    }

    private void onSeeAllClick(HomeVideoListResultEntity entity, View view) {
        // Opens the see-all list filtered only by this video's type; the other two arguments are
        // empty strings.
        HomeSeeAllActivity.start(context, "", entity.getVideoType(), "");
    }


    private void setUserInfo(VideoDetailsUserBean entity) {
        if (entity != null) {
            ImageUtils.loadAvatar(userIcon, entity.getFendanoId(), entity.getHead());
            userNameText.setText(entity.getName());
            signText.setText(entity.getSigt());
            workCountText.setText(StringUtils2.formatString(R.string.watch_video_details_video_count, StringUtils2.formatCount(entity.getVideoCount())));
            albumCountText.setText(StringUtils2.formatString(R.string.watch_video_details_album_count, StringUtils2.formatCount(entity.getAlbumCount())));
            // Follow and subscribe controls are hidden when the author id is null or matches the
            // logged-in user's id. Follow stays INVISIBLE, keeping its space, while subscribe is
            // GONE.
            if (entity.getFendanoId() == null || entity.getFendanoId().equals(UserCookies.getUserInfo().getUserId())) {
                followText.setVisibility(INVISIBLE);
                subscribeText.setVisibility(GONE);
            }
        }
    }

    /**
     * 0 is neutral, 1 is liked (red liked icon) and 2 is disliked. Any other value leaves both
     * icons as they were.
     */
    public void setLike(int like) {
        switch (like) {
            case 0:
                applyDrawableStyle(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
                applyDrawableStyle(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
                break;
            case 1:
                applyDrawableStyle(likeText, R.drawable.watch_liked_icon, R.color.text_color_red2, 1, 25, 25);
                applyDrawableStyle(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
                break;
            case 2:
                applyDrawableStyle(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
                applyDrawableStyle(unlikeText, R.drawable.watch_unliked_icon, 0, 1, 25, 25);
                break;
        }
    }

    /**
     * Position 0 puts the icon on the left, 1 on top, and any other value removes both. Sizes are
     * dp converted with ScreenUtil.dpToPx, and 0 falls back to the drawable's minimum size. Color
     * 0 means the default gray2 text colour. The text colour is set last, so it replaces any
     * colour set before the call.
     */
    private void applyDrawableStyle(TextView textView, int drawble, int color, int position, int width, int hight) {
        Drawable drawable = getResources().getDrawable(drawble);
        drawable.setBounds(0, 0,
                width != 0 ? ScreenUtil.dpToPx(width) : drawable.getMinimumWidth(),
                hight != 0 ? ScreenUtil.dpToPx(hight) : drawable.getMinimumHeight());
        textView.setCompoundDrawables(position == 0 ? drawable : null, position == 1 ? drawable : null, null, null);
        if (color != 0) {
            textView.setTextColor(getResources().getColor(color));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_color_gray2));
        }
    }

    /**
     * Left-side icon sized like applyDrawableStyle; unlike that method, it leaves the text colour
     * alone.
     */
    private void applyDrawable(TextView textView, int drawble, int width, int hight) {
        Drawable drawable = getResources().getDrawable(drawble);
        drawable.setBounds(0, 0,
                width != 0 ? ScreenUtil.dpToPx(width) : drawable.getMinimumWidth(),
                hight != 0 ? ScreenUtil.dpToPx(hight) : drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same sizing, position and colour rules as applyDrawableStyle, applied to the wish-list text.
     * It returns early if that view was not found.
     */
    public void setWishListIcon(int drawble, int color, int position, int width, int hight) {
        if (wishListText == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(drawble);
        drawable.setBounds(0, 0,
                width != 0 ? ScreenUtil.dpToPx(width) : drawable.getMinimumWidth(),
                hight != 0 ? ScreenUtil.dpToPx(hight) : drawable.getMinimumHeight());
        wishListText.setCompoundDrawables(position == 0 ? drawable : null, position == 1 ? drawable : null, null, null);
        if (color != 0) {
            wishListText.setTextColor(getResources().getColor(color));
        } else {
            wishListText.setTextColor(getResources().getColor(R.color.text_color_gray2));
        }
    }

    public void showPremiereBadge() {
        Drawable drawable = getResources().getDrawable(R.drawable.watch_icon_premiere);
        // The badge uses its intrinsic minimum size and sits left of the album name.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        albumNameText.setCompoundDrawables(drawable, null, null, null);
    }

    public void setAlbumData(AlbumDetailsResultEntity entity) {
        // While the kids guide is required, album data is ignored entirely.
        if (KidsGuidePrefs.getInstance().isGuideRequired()) {
            return;
        }

        // The album title is set whenever the entity exists, even when the section stays hidden
        // because there are no videos.
        if (entity != null) {
            albumNameText.setText(entity.getTitle());
        }
        if (entity == null || entity.getVideos() == null || entity.getVideos().size() == 0) {
            return;
        }
        findViewById(R.id.cl_video_album_layout).setVisibility(VISIBLE);

        // Unsubscribed premiere content is always shown as not subscribed with the premium-access
        // label. Otherwise the entity's own subscribe flag decides.
        if (PremiereHelper.isPremiere(payCondition) && (subState != 1)) {
            if (isLocked) {
                subscribeText.setText(StringUtils2.getString(R.string.watch_ctrl_subscribe_premium_access));
            }
            setResultSubscribe(false);
        } else {
            setResultSubscribe(entity.isSubscribeFlag());
        }

        albumNameText.setText(entity.getTitle());
    }

    /**
     * A null or empty list leaves the section hidden and the adapter's data unchanged.
     */
    public void setRecommendedVideoData(List<HomeVideoListResultEntity> videos) {
        if (videos != null && videos.size() > 0) {
            findViewById(R.id.cl_video_recommended_layout).setVisibility(VISIBLE);
            albumAdapter.setNewData(videos);
        }
    }

    /**
     * Also rewrites subState, so a later setAlbumData sees the new state. The label is
     * "subscribed" when subscribed, premium access for unsubscribed premiere content, and plain
     * subscribe otherwise. The icon is 14dp wide, and 10dp tall when subscribed or 16dp otherwise.
     */
    public void setResultSubscribe(boolean subscribed) {
        this.subState = subscribed ? 1 : 0;
        if (subscribed) {
            subscribeText.setText(StringUtils2.getString(R.string.watch_ctrl_subscribed));
        } else if (PremiereHelper.isPremiere(payCondition)) {
            subscribeText.setText(StringUtils2.getString(R.string.watch_ctrl_subscribe_premium_access));
        } else {
            subscribeText.setText(StringUtils2.getString(R.string.watch_txt_subscribe));
        }

        subscribeText.setBackgroundResource(subscribed ? R.drawable.watch_subscribed_bg : R.drawable.watch_subscribe_bg);
        subscribeText.setTextColor(subscribed ? getResources().getColor(R.color.bg_gray1) : getResources().getColor(R.color.white));
        applyDrawable(subscribeText, subscribed ? R.drawable.icon_followed : R.drawable.watch_icon_album_sub, 14, subscribed ? 10 : 16);
    }

    public void setCommentNum(int size) {
        commentText.setText(StringUtils2.formatString(R.string.watch_video_details_title_comments, size));
    }

    /**
     * Flags 0 and 3 get the not-followed style and every other value the followed style. Each icon
     * is placed on the left at its minimum size because both sizes are 0.
     */
    public void setResultFollow(int attentionFlag) {
        if (attentionFlag == 0 || attentionFlag == 3) {
            followText.setBackgroundResource(R.drawable.watch_subscribe_bg);
            followText.setTextColor(getResources().getColor(R.color.white));
            applyDrawableStyle(followText, R.drawable.icon_follow, R.color.text_color_white, 0, 0, 0);
        } else {
            followText.setBackgroundResource(R.drawable.watch_subscribed_bg);
            followText.setTextColor(getResources().getColor(R.color.bg_gray1));
            applyDrawableStyle(followText, R.drawable.icon_followed, 0, 0, 0, 0);
        }
    }

    /**
     * Like and unlike counts go through the same formatCount used in setData, so live updates
     * match the first render.
     */
    public void setLikeCount(int likeCount) {
        likeText.setText(StringUtils2.formatCount(likeCount));
    }

    public void setUnlikeCount(int unlikeCount) {
        unlikeText.setText(StringUtils2.formatCount(unlikeCount));
    }

}
