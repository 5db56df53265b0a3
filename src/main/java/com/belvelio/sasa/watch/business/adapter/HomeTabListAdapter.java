/*
 * Feeds the home tab's vertical list with several row layouts chosen by item type: skeleton
 * placeholder cards, full video cards that may auto-play inline, horizontally paged video rows,
 * auto-looping banners and plain title rows. The constructor registers the layouts and seeds five
 * skeleton rows, and clearHeaderItems later strips those rows along with the shared Broccoli
 * placeholders. Card, row and banner taps open video, album, community or profile screens
 * directly. "See all" and "more" taps are handed to the registered OnHomeItemActionListener.
 * release must come last, because binding and clearing both use the skeleton helper it discards.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.ClickUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeHorizontalBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchVideoAutoPlayBean;
import com.belvelio.sasa.watch.business.home.HomeCommunityActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.business.util.PagingScrollHelper;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.zhpan.bannerview.BannerViewPager;

import java.util.List;

import me.samlss.broccoli.Broccoli;

public class HomeTabListAdapter extends BaseMultiItemQuickAdapter<HomeVideoListResultEntity, BaseViewHolder> {

    /**
     * Preview size in pixels, forced onto every video cover, inline player and banner so cards
     * stay uniform whatever the image size.
     */
    private int previewWidth;
    private int previewHeight;
    private int unusedSize;
    /**
     * 横向卡片及更多按钮的点击回调
     */
    private OnHomeItemActionListener actionListener;

    //骨架图
    private Broccoli skeletonHelper;

    /**
     * Type numbers map to layouts: 0, 5, 6 and 9 share the standard card, 2 uses the card with an
     * inline player, 7 is a horizontal list, 12 a banner and 8 a title row.
     */
    public HomeTabListAdapter(List<HomeVideoListResultEntity> data, int previewWidth, int previewHeight, int unusedSize) {
        super(data);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        this.unusedSize = unusedSize;
        addItemType(0, R.layout.fragment_lib_list_item);
        addItemType(2, R.layout.fragment_lib_list_item_player);
        addItemType(5, R.layout.fragment_lib_list_item);
        addItemType(6, R.layout.fragment_lib_list_item);
        addItemType(7, R.layout.fragment_lib_list_item_horizontal_list);
        addItemType(12, R.layout.fragment_lib_list_item_reccently_added);
        addItemType(8, R.layout.fragment_lib_list_item_title);
        addItemType(9, R.layout.fragment_lib_list_item);

        //5个骨架图
        HomeVideoListResultEntity entity = new HomeVideoListResultEntity(true, "");
        // The same entity instance is added five times, giving five skeleton rows;
        // clearHeaderItems removes them only if that entity reports isHeader().
        addData(entity);
        addData(entity);
        addData(entity);
        addData(entity);
        addData(entity);

        skeletonHelper = new Broccoli();
    }

    /**
     * Removes every entry whose isHeader() is true, drops all skeleton placeholders, then redraws
     * the whole list at once.
     */
    public void clearHeaderItems(boolean isRefresh) {
        for (int i = 0; i < this.getData().size(); i++) {
            if (this.getItem(i).isHeader()) {
                this.getData().remove(i);
                // Steps back after a removal so the element that shifted into index i is checked
                // too; without this, the second of two adjacent header rows would be skipped.
                i--;
            }
        }

        // Placeholders were attached to recycled views during binding, so they are dropped here to
        // stop them masking real content.
        skeletonHelper.removeAllPlaceholders();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {
        bindVideoItem(holder, item);
    }

    public void setActionListener(OnHomeItemActionListener it) {
        actionListener = it;
    }

    /**
     * Removes only the first entry whose id matches and animates that single removal; by
     * TextUtils.equals, a null id matches only an entry whose id is also null.
     */
    public void removeItemById(String id) {
        for (int i = 0; i < this.getData().size(); i++) {
            HomeVideoListResultEntity homeVideoListResultEntity = this.getItem(i);
            if (homeVideoListResultEntity != null && TextUtils.equals(homeVideoListResultEntity.getId(), id)) {
                this.getData().remove(i);
                this.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Dispatches on the holder's view type: 0 draws skeleton placeholders, 7 and 12 bind the
     * nested list or banner from the item's horizontal bean, 8 binds nothing, and every other type
     * is filled in as a full video card.
     */
    protected void bindVideoItem(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {

        if (holder.getItemViewType() == 0) {
            // Every listed child of the card is masked by the shared Broccoli helper and stays
            // registered until clearHeaderItems or release removes it.
            skeletonHelper.addPlaceholders((ViewGroup) holder.getView(R.id.cl_home_item),
                    new int[]{R.id.tv_video_title,
                            R.id.tv_video_duration,
                            R.id.img_video_album,
                            R.id.tv_view_count,
                            R.id.video_img,
                            R.id.img_user_icon,
                            R.id.tv_user_name

                    });
            skeletonHelper.show();
        } else {
            if (holder.getItemViewType() == 7) {
                bindHorizontalList(holder, item.getHorizontalBean());
            } else if (holder.getItemViewType() == 12){
                bindHorizontalBanner(holder, item.getHorizontalBean());
            }else if (holder.getItemViewType() != 8) {
                //标题最多显示两行，超过省略号
                TextView titleText = holder.getView(R.id.tv_video_title);
                titleText.setMaxLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setText(item.getTitle() == null ? "" : item.getTitle());

                holder.setText(R.id.tv_video_duration, TimeUtil.formatDuration(item.getDuration()));

                holder.setGone(R.id.img_video_album, true);
                // In this adapter library, setGone(id, true) makes the view visible, so the album
                // badge shows only when the item has a non-empty album id.
                if (StringUtils2.isEmpty(item.getAlbumId())) {
                    holder.setGone(R.id.img_video_album, false);
                } else {
                    holder.setGone(R.id.img_video_album, true);
                }
                // The count text falls back to "0" when the item has no count object.
                holder.setText(R.id.tv_view_count, StringUtils2.format(R.string.watch_video_item_view_count_new, item.getCount() != null ? StringUtils2.formatCount(item.getCount().getWatch()) : "0"));
                ImageView img = holder.getView(R.id.video_img);

                img.getLayoutParams().width = previewWidth;
                img.getLayoutParams().height = previewHeight;
                // Live state 1 shows a black cover instead of loading the image; the same state
                // also turns on the tip texts further down for type 9.
                if (item.getLiveState() == 1) {
                    img.setImageResource(R.color.black);
                } else {
                    ImageUtils.loadImageWithDefault(img, item.getCover());
                }

                if (item.getUser() != null) {
                    holder.setText(R.id.tv_user_name, item.getUser().getName());
                    ImageUtils.loadAvatar(holder.getView(R.id.img_user_icon), item.getUser().getFendanoId(), item.getUser().getHead());

                    // The profile screen opens only on a tap that is not a rapid repeat, and never
                    // while the kids guide is required.
                    holder.getView(R.id.cl_item_user_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickUtils.isFastClick(v)) {
                                if (KidsGuidePrefs.getInstance().isGuideRequired()) {
                                    return;
                                }
                                WatchPersonalCenterActivity.start(mContext, item.getUser().getFendanoId());
                            }
                        }
                    });
                }

                holder.getView(R.id.img_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //游客先去登录
                        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                            return;
                        }
                        if(actionListener != null){
                            actionListener.onItemMoreClick(item.getId());
                        }
                    }
                });

                // 付费状态角标
                PremiereHelper.setPremiereIcon((ImageView)holder.getView(R.id.iv_watch_icon_premiere), item.getPayCondition(), item.getSubState());

                // Recycled holders may still show live badges from a previous item, so every
                // live-related view is reset to the plain video state before the type 9 branch
                // re-enables what applies.
                holder.getView(R.id.tv_live).setVisibility(View.GONE);
                holder.getView(R.id.tv_live_num).setVisibility(View.GONE);
                holder.setText(R.id.tv_live_num, "0");
                holder.getView(R.id.tv_text_tip).setVisibility(View.GONE);
                holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.GONE);
                holder.getView(R.id.tv_video_duration).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_play).setVisibility(View.VISIBLE);

                // Only type 9 reacts to live state: 0 shows the live badge and viewer count in
                // place of the duration, 1 shows the tip texts and hides play and duration, and 2
                // hides the duration only when it is 0. Any other state keeps the defaults set
                // above.
                if (holder.getItemViewType() == 9) {
                    if (item.getLiveState() == 0) {
                        holder.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_live_num, item.getCount() != null ? StringUtils2.formatLiveCount(item.getCount().getLiveCount()) : "0");
                        holder.getView(R.id.tv_video_duration).setVisibility(View.GONE);
                    } else if (item.getLiveState() == 1) {
                        holder.getView(R.id.tv_text_tip).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.VISIBLE);
                        holder.getView(R.id.iv_play).setVisibility(View.GONE);
                        holder.getView(R.id.tv_video_duration).setVisibility(View.GONE);
                    } else if (item.getLiveState() == 2) {
                        if (item.getDuration() == 0) {
                            holder.getView(R.id.tv_video_duration).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.tv_video_duration).setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (item.getSubType() == 0) {
                    // Only sub-type 0 rows prepare the inline player; the null check in the other
                    // branch covers card layouts that contain no player view.
                    bindAutoPlayPlayer(holder, item);
                } else {
                    //其它类型不自动播放，隐藏播放器
                    View detailPlayer = holder.getView(R.id.detail_player);
                    if (detailPlayer != null) {
                        detailPlayer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Sizes the guide overlay and banner from the preview height, pushes that height into every
     * banner entry, then builds a looping banner that advances every 3000 ms with a 1000 ms slide.
     * Example: previewHeight 400 at density 3.0 gives a banner 400 + 75 = 475 px tall.
     */
    @SuppressLint("all")
    private void bindHorizontalBanner(BaseViewHolder holder, HomeHorizontalBean item) {
        BannerViewPager bannerViewPager = holder.getView(R.id.rv_ex_banner);
        View guideLayout = holder.getView(R.id.ll_guide_view);
        guideLayout.getLayoutParams().height = previewHeight;
        //设置banner的高度
        if (item.getList() == null || item.getList().size() == 0) {
            bannerViewPager.setVisibility(View.GONE);
        } else {
            bannerViewPager.setVisibility(View.VISIBLE);
            bannerViewPager.getLayoutParams().height = previewHeight + ScreenUtil.dpToPx(25f);

            for (int i = 0; i < item.getList().size(); i++) {
                // Each entry receives the preview height before create() builds the pages from
                // this same list.
                item.getList().get(i).setPreviewHeight169(previewHeight);
            }
        }
        bannerViewPager.setCanLoop(true)
                .setAutoPlay(true)
                .setInterval(3000)
                .setScrollDuration(1000)
                .setHolderCreator(HomeBannerItemBinder::new)
                .setRoundCorner(8)
                .create(item.getList());

        TextView text = holder.getView(R.id.tv_horizontal_title);
        text.setText(item.getType());
        holder.getView(R.id.tv_horizontal_see_all).setOnClickListener(v -> onBannerSeeAllClick(item, v));

        // The guide overlay appears only while the first-boot flag is still false; the first touch
        // on it sets the flag and hides the overlay for good.
        if (!WatchSp.getInstance().isFirstBoot()) {
            guideLayout.setVisibility(View.VISIBLE);
        }
        guideLayout.setOnTouchListener((v, event) -> onGuideTouch(guideLayout, v, event));
        bannerViewPager.setOnPageClickListener(position -> onBannerPageSelected(item, position));

    }

    /**
     * Sections whose isCommentUGC() is true open the community screen; any other section goes to
     * the listener, and nothing happens if no listener is set.
     */
    private void onBannerSeeAllClick(HomeHorizontalBean item, View v) {
        if (item.isCommentUGC()) {
            HomeCommunityActivity.start(mContext);
        } else {
            if (actionListener != null) {
                actionListener.onHorizontalBeanClick(item);
            }
        }
    }


    /**
     * Records that the guide was seen and hides it; returning false leaves the touch unconsumed,
     * so the view's normal touch handling still runs.
     */
    private static boolean onGuideTouch(View root, View v, MotionEvent event) {
        WatchSp.getInstance().setFirstBoot(true);
        root.setVisibility(View.GONE);
        return false;
    }

    private void onBannerPageSelected(HomeHorizontalBean item, int position) {
        openItemAt(item, position);
    }


    /**
     * Builds a fresh layout manager, adapter and paging helper on every bind, so nothing from a
     * recycled row's previous section carries over. An empty or null list hides only the
     * RecyclerView; the title and "see all" are still bound.
     */
    private void bindHorizontalList(BaseViewHolder holder, HomeHorizontalBean item) {
        RecyclerView recyclerView = holder.getView(R.id.rv_horizontal);
        List<HomeVideoListResultEntity> list = item.getList();

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        HomeHorizontalListAdapter adapter = new HomeHorizontalListAdapter(list, previewHeight);
        recyclerView.setAdapter(adapter);

        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.attachToRecyclerView(recyclerView);

        if (list == null || list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        TextView text = holder.getView(R.id.tv_horizontal_title);
        text.setText(item.getType());
        holder.getView(R.id.tv_horizontal_see_all).setOnClickListener(v -> onHorizontalSeeAllClick(item, v));
        text.setOnClickListener(HomeTabListAdapter::onHorizontalTitleClick);
        adapter.setOnItemClickListener((adapter1, view, position) -> onHorizontalItemClick(item, adapter1, view, position));
    }

    /**
     * Uses the same routing as the banner's "see all": isCommentUGC() sections open the community
     * screen and the rest go to the listener.
     */
    private void onHorizontalSeeAllClick(HomeHorizontalBean item, View v) {
        if (item.isCommentUGC()) {
            HomeCommunityActivity.start(mContext);
        } else {
            if (actionListener != null) {
                actionListener.onHorizontalBeanClick(item);
            }
        }
    }

    private static void onHorizontalTitleClick(View v) {
    }

    private void onHorizontalItemClick(HomeHorizontalBean parentItem, BaseQuickAdapter adapter, View v, int position) {
        openItemAt(parentItem, position);
    }

    /**
     * Checks the tapped entry's own item type: 0, 5 and 6 are ignored, 11 opens the album screen
     * by id, and the rest open video detail. Example: a non-live type 2 entry passes its screen
     * width, height, id and proId, while a live one passes its id and cover instead.
     */
    private void openItemAt(HomeHorizontalBean parentItem, int position) {
        int type = parentItem.getList().get(position).getItemType();

        //这些类型点击不处理
        if (type == 0 || type == 6 || type == 5) {
            return;
        }

        HomeVideoListResultEntity it = parentItem.getList().get(position);
        assert it != null;

        if (type == 11) {
            //直接跳专辑
            AlbumContentListActivity.start(mContext, it.getId());
            return;
        }

        if (it.isLive()) { //如果是直播的话
            VideoDetailActivity.startWithSource(mContext, it.getId(), it.getCover());
        } else {
            VideoDetailActivity.startWithScreen(
                    mContext, it.getScreenWide(), it.getScreenHigh(), it.getId(),it.getProId());
        }
    }

    /**
     * Lets the hosting screen handle a section's "see all" tap and a card's "more" tap; the latter
     * receives only the item id.
     */
    public interface OnHomeItemActionListener {
        void onHorizontalBeanClick(HomeHorizontalBean item);

        void onItemMoreClick(String id);
    }

    //当前正在播放该位置的item时不重新绑定
    private void bindAutoPlayPlayer(BaseViewHolder holder, HomeVideoListResultEntity item) {
        String gsyTag = GSYVideoManager.instance().getPlayTag();
        // The play tag is "WatchList" plus the position without header rows, so layout position 4
        // with one header gives "WatchList3". If that tag is currently playing, rebinding is
        // skipped so the running video is not interrupted.
        if (GSYVideoManager.instance().isPlaying() && TextUtils.equals(gsyTag, "WatchList" + (holder.getLayoutPosition() - getHeaderLayoutCount()))) {
            return;
        } else {
            int position = holder.getLayoutPosition() - getHeaderLayoutCount();

            CustomItemGSYVideoPlayer player = holder.getView(R.id.detail_player);

            player.hideMuteButton();
            // A request for the detail view is forwarded to the row's own click, so it follows the
            // same path as tapping the card.
            player.setCallback(new CustomItemGSYVideoPlayer.DetailCallback() {
                @Override
                public void toGoDetailPlayView() {
                    //交给item的点击处理
                    holder.itemView.callOnClick();
                }
            });
            // Every playback callback is empty, so this only replaces whatever callback the
            // recycled player carried.
            player.setVideoAllCallBack(new VideoAllCallBack() {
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
                public void onClickBlank(String url, Object... objects) {

                }

                @Override
                public void onClickBlankFullscreen(String url, Object... objects) {

                }

                @Override
                public void onAutoComplete(String url, Object... objects) {

                }


            });
            // The item, its header-adjusted position and the preview size are stored on the player
            // as its view tag; the position matches the one used to build the play tag above.
            WatchVideoAutoPlayBean watchVideoAutoPlayBean = new WatchVideoAutoPlayBean();
            watchVideoAutoPlayBean.setItemData(item);
            watchVideoAutoPlayBean.setPosition(position);
            watchVideoAutoPlayBean.setPreviewHeight(previewHeight);
            watchVideoAutoPlayBean.setPreviewWidth(previewWidth);
            player.setTag(watchVideoAutoPlayBean);

            player.getLayoutParams().height = previewHeight;
            player.getLayoutParams().width = previewWidth;
        }


    }


    /**
     * Drops the listener and the skeleton helper; call it only after the last bind or
     * clearHeaderItems, because both use the helper without a null check.
     */
    public void release() {
        actionListener = null;
        if (skeletonHelper != null) {
            skeletonHelper.clearAllPlaceholders();
            skeletonHelper = null;
        }
    }
}
