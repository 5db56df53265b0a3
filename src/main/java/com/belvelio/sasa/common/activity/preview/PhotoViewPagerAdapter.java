/*
 * Builds swipeable full-screen preview pages for a list whose entries are either chat messages or
 * plain source strings, showing each as a zoomable photo or a video player. getItemUrl picks one
 * source string per entry, and createItemView, reached through instantiateItem, branches on it.
 * Video pages get a player, or a download overlay when no local copy is recorded, while images
 * load from the network, the in-memory cache or a file. Finished image downloads call
 * notifyDataSetChanged, which rebuilds every page because getItemPosition returns POSITION_NONE,
 * and destroyItem releases playback when a video page is removed.
 */
package com.belvelio.sasa.common.activity.preview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageCache;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.HackyViewPager;
import com.belvelio.sasa.common.view.VideoDownloadView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewPagerAdapter extends PagerAdapter {
    /**
     * Entries are MyMessage objects or String sources; getItemUrl casts any non-message entry to
     * String, so no other type can be handled.
     */
    private List items;
    private LayoutInflater inflater;
    Activity activity;

    public PhotoViewPagerAdapter(Activity activity, List items) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Inflates and attaches the page for one position and returns the view itself, which also
     * serves as the pager's key object; a video entry must be a MyMessage, since the video branch
     * casts it without a check.
     */
    public View createItemView(ViewGroup view, int position) {
        String url = getItemUrl(position);
        if (MediaUtil.isVideoUrl(url)) {
            MyMessage nimMessage = (MyMessage) items.get(position);
            View itemView = inflater.inflate(R.layout.view_photo_viceo, view, false);
            VideoPlayer player = itemView.findViewById(R.id.video);
            player.getBackButton().setVisibility(View.GONE);
            TextView tvDownload = itemView.findViewById(R.id.tv_download);
            FrameLayout frameLayout = itemView.findViewById(R.id.ff_download);
            final VideoDownloadView videoDownloadView = itemView.findViewById(R.id.vdv);
            ImageView imageView = itemView.findViewById(R.id.iv_video);
            // An empty recorded local path means the video is not downloaded yet, so the image URL
            // is shown as a cover and the overlay offers a download sized from the message's file
            // size, starting at zero progress.
            if (TextUtils.isEmpty(nimMessage.getMsgJson().getLocal_url())) {
                ImageUtils.loadImageWithDefault(imageView, nimMessage.getMsgJson().getImg_url());
                frameLayout.setVisibility(View.VISIBLE);
                tvDownload.setText(StringUtils2.getString(R.string.common_ctrl_download) + "\n" + FileUtils2.formatSize(nimMessage.getFileSize()));
                videoDownloadView.setTotalSize(nimMessage.getFileSize());
                videoDownloadView.setProgress(0);
                videoDownloadView.setOnClickListener(v -> {
                    downloadVideo(videoDownloadView, nimMessage, tvDownload, frameLayout, player, v);
                });
            } else {
                setupVideoPlayer(player, url);
            }
            // The player is recorded even when playback is not set up yet, so the players map has
            // an entry for every video position that has been instantiated.
            view.addView(itemView);
            players.put(position, player);
            return itemView;
        } else {
            View itemView = inflater.inflate(R.layout.image_view_item, view, false);
            PhotoView photoView = (PhotoView) itemView.findViewById(R.id.iv_photo);
            LinearLayout llErr = (LinearLayout) itemView.findViewById(R.id.ll_err);
            // Shared failure handler for the Glide loads below: returning true from onLoadFailed
            // tells Glide the failure is handled, after the error layout has replaced the photo,
            // and returning false on success lets Glide put the image into the view.
            RequestListener listener = new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    llErr.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
            // Remote message images go through the download engine instead of Glide; on success
            // the whole adapter is refreshed so this page is rebuilt, and getItemUrl then returns
            // the local file if it exists.
            if (url.startsWith("http")) {
                Object object = items.get(position);
                if (object instanceof MyMessage) {
                    MyMessage nimMessage = (MyMessage) object;
                    DownLoadEngine.getInstance().doExecutor(nimMessage, false, new DownLoadEngine.DownCallBack() {
                        @Override
                        public void downSus() {
                            notifyDataSetChanged();
                        }

                        @Override
                        public void downFail() {
                            llErr.setVisibility(View.VISIBLE);
                            photoView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    ImageUtils.loadImageWithListener(photoView, url, listener);
                }
            } else if (url.startsWith("Cache://")) {
                ImageUtils.loadBitmap(photoView, ImageCache.getInstance().getFromMemory(url), listener);
            } else {
                // Any other string is loaded as a local file path.
                ImageUtils.loadFileWithListener(photoView, url, listener);
            }

            view.addView(itemView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            return itemView;
        }
    }

    private void downloadVideo(final VideoDownloadView videoDownloadView, MyMessage nimMessage, TextView tvDownload, FrameLayout frameLayout, VideoPlayer player, View v) {
        // Taps are blocked while a download runs so repeated taps cannot start parallel downloads;
        // the view becomes clickable again on failure or success.
        videoDownloadView.setClickable(false);
        FileHttpUtil.downFile(FileUtils2.getDownloadDir(), nimMessage.getMsgJson().getFile_url(), new FileDownloadCallback() {
            @Override
            public void onMainProgress(long progress, long total, boolean done) {
                if (videoDownloadView != null) {
                    videoDownloadView.setProgress(progress);
                    tvDownload.setText(StringUtils2.getString(R.string.common_ctrl_downloading) + "\n" + FileUtils2.formatSize(progress) + "/" + FileUtils2.formatSize(nimMessage.getFileSize()));
                }
            }

            @Override
            public void onMainFailure(int statusCode, String error_msg) {
                ToastUtil.showCustomToastRes(R.string.common_tip_download_fail);
                if (videoDownloadView != null) {
                    videoDownloadView.setClickable(true);
                }
            }

            @Override
            public void onMainResponse(File response) {
                // The message is pointed at the downloaded file and saved, and the bus event lets
                // other screens update the same message; then the overlay is hidden and playback
                // is prepared from the local path.
                ChatMessageFactory.attachLocalFile(nimMessage, response);
                MessageDao.getInstance().saveOrUpdateMessageIgnoreResult(nimMessage);
                LiveBus.getInstance().post(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_UPDATE_ITEM, nimMessage);
                if (videoDownloadView != null) {
                    frameLayout.setVisibility(View.GONE);
                    videoDownloadView.setClickable(true);
                    setupVideoPlayer(player, response.getPath());
                }
            }
        });
    }

    /**
     * Prepares a player with caching into the download directory, a cover frame, no fullscreen
     * button and no swipe gestures; it starts playing by itself only when the adapter holds
     * exactly one item, so a multi-item preview waits for the user.
     */
    private void setupVideoPlayer(VideoPlayer player, String finalUrl) {
        File dir = FileUtils2.getDownloadDir();
        if (!dir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            dir.mkdir();
        }
        player.setUp(finalUrl, true, dir, "");

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide's frame option takes microseconds, so 1000000 picks the frame at one second of the
        // video as the cover image.
        Glide.with(activity.getApplicationContext()).
                setDefaultRequestOptions(
                        new RequestOptions().frame(1000000).centerCrop())

                .load(finalUrl)
                .into(imageView);

        player.setThumbImageView(imageView);
        player.setShowPauseCover(true);

        final OrientationUtils orientationUtils = new OrientationUtils(activity, player);
        // Orientation handling is disabled and the fullscreen button is hidden, so the click
        // listener below runs only if the button is made visible again elsewhere.
        orientationUtils.setEnable(false);
        //外部辅助的旋转，帮助全屏
        player.getFullscreenButton().setVisibility(View.GONE);
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orientationUtils.resolveByClick();
            }
        });
        //是否可以滑动调整

        player.setIsTouchWiget(false);
        if (items.size() == 1) {
            player.startPlayLogic();
        }
    }

    /**
     * Maps adapter position to the VideoPlayer that createItemView built for that video page.
     */
    public Map<Integer, VideoPlayer> players = new HashMap<>();

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        return createItemView(view, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only pages inflated from the video layout contain this id; the release goes through the
        // global GSYVideoManager, so it stops every playing video, not just this page's.
        if (((View) object).findViewById(R.id.video) != null) {
            GSYVideoManager.releaseAllVideos();
        }
        ((HackyViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object o) {
        // Returning POSITION_NONE makes each notifyDataSetChanged destroy and recreate all live
        // pages, which is how a finished image download replaces the remote image with the local
        // file.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so comparing view and key is enough.
        return view.equals(o);
    }

    public String getItemUrl(int position) {
        String url;
        if (items.get(position) instanceof MyMessage) {
            MyMessage nimMessage = (MyMessage) items.get(position);
            MyMessageJson json = nimMessage.getMyMessageJson();
            File file = null;
            // A recorded local path is used only if the file still exists; for example, if the
            // downloaded file was deleted, the method falls back to the remote URL.
            if (!TextUtils.isEmpty(json.getLocal_url())) {
                file = new File(json.getLocal_url());
            }
            if (file != null && file.exists()) {
                url = json.getLocal_url();
            } else {
                // message type 4 plays from the file url
                if (nimMessage.getMsgType() == 4) {
                    url = json.getFile_url();
                } else {
                    // Other message types use the image URL after conversion through
                    // ImageUtils.toGlideUrl.
                    url = ImageUtils.toGlideUrl(json.getImg_url()).toStringUrl();
                }
            }
        } else {
            // A non-message entry is already the source string.
            url = (String) items.get(position);
        }
        return url;
    }
}
