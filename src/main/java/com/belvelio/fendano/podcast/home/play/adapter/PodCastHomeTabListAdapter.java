/*
 * Binds podcast records into two-column grid cards showing author, album name, play count, a
 * rounded square cover and the author's avatar, plus a play/pause icon that reflects the global
 * GSYVideoManager player. Taps on that icon go to the ItemListener set through setOnItemListener;
 * taps on the author area or the cover open the author or album details screen, using the record's
 * creator id or its own id.
 */
package com.belvelio.fendano.podcast.home.play.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.home.albumdes.PodCastAlbumDetailsActivity;
import com.belvelio.fendano.podcast.home.authordes.PodCastAuthorDetailsActivity;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.belvelio.sasa.common.util.convert.NumberConverter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import hubert.guide.util.ScreenUtils;

import java.util.List;

public class PodCastHomeTabListAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    public interface ItemListener {
        /**
         * 点击列表旁的按钮播放声音
         */
        void OnListener(RecordsBean model);
    }

    /**
     * Only one listener is kept; setting a new one replaces the last, and with none set play taps
     * do nothing.
     */
    private ItemListener listener;

    public void setOnItemListener(ItemListener onListener) {
        this.listener = onListener;
    }

    public PodCastHomeTabListAdapter() {
        // Every row uses the same item layout, so convert needs no view-type switch.
        super(R.layout.item_podcast_home_tab_record);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RecordsBean item) {
        bindItem(holder, item);
    }

    /**
     * Protected, so a subclass can bind the same card differently while convert still sends every
     * row here.
     */
    protected void bindItem(@NonNull BaseViewHolder holder, RecordsBean item) {
        ImageView imageView = holder.getView(R.id.img_album);
        ImageView mPlayImage = holder.getView(R.id.img_play);
        holder.setText(R.id.tv_name, item.getAuthor());
        holder.setText(R.id.tv_album_name, item.getName());
        // playCount arrives as a string; null, empty or malformed text counts as 0.
        holder.setText(R.id.tv_view_count, StringUtils2.formatCount(NumberConverter.parseInteger(item.getPlayCount())));
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(imageView.getLayoutParams());
        // Width and height are equal, giving a square cover; for example a 1080 px screen at
        // density 3 gives 62 dp = 186 px, so each side is (1080 - 186) / 2 = 447 px.
        params.height = params.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(62.0F)) / 2;
        //一行两列
        if (holder.getAdapterPosition() % 2 == 0) {
            params.rightMargin = ScreenUtil.dpToPx(7.0F);
            params.leftMargin = 0;
        } else {
            params.rightMargin = 0;
            params.leftMargin = ScreenUtil.dpToPx(7.0F);
        }
        imageView.setLayoutParams(params);
        // All four corners get the same 10 dp radius.
        int rad = ScreenUtils.dp2px(mContext, 10);
        ImageUtils.loadImageRounded(imageView, item.getCoverUuid(), rad, rad, rad, rad);

        ImageView mImgPortrait = holder.getView(R.id.img_portrait);
        //作者头像
        ImageUtils.loadImageWithDefault(mImgPortrait, item.getHeadUrl());

        // The saved audio list and the current audio id from PodCastPrefs give the playing item's
        // album id, which is compared with this record's id; when the list is null or empty the
        // icon is not set here.
        List<RecordsBean> list = PodCastPrefs.getInstance().getAudioList();
        if (list != null && list.size() > 0) {
            RecordsBean model = list.get(PodCastUtils.indexOfAudio(list, PodCastPrefs.getInstance().getAudioId()));
            String firstId = model.getAlbumId();
            // Pause shows only when GSYVideoManager.instance().getPlayer() is non-null, isPlaying() is true, and the ids
            // match.
            mPlayImage.setImageResource(GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().isPlaying()
                    && TextUtils.equals(firstId, item.getId()) ? R.drawable.podcast_pause_icon : R.drawable.podcast_play_icon);
        }
        // The listeners are set again on each bind, so a recycled view acts on the record it now
        // shows and not its old one.
        mPlayImage.setOnClickListener(v -> onListenerClick(item, v));
        holder.getView(R.id.ly_athor_des).setOnClickListener(v -> openAuthorDetails(item, v));
        imageView.setOnClickListener(v -> openAlbumDetails(item, v));
    }

    private void onListenerClick(RecordsBean recordsBean, View view) {
        if (listener != null) {
            listener.OnListener(recordsBean);
        }
    }

    private void openAuthorDetails(RecordsBean recordsBean, View view) {
        // Opens the author's page by the record's creator id.
        PodCastAuthorDetailsActivity.start(mContext, recordsBean.getCreatorId());
    }

    private void openAlbumDetails(RecordsBean recordsBean, View view) {
        // Opens the album's page by the record's own id.
        PodCastAlbumDetailsActivity.start(mContext, recordsBean.getId());
    }
}
