/*
 * Renders the download list, one row per DownloadEntity, and sends taps either to a listener or
 * straight to a video screen. For each row, bindItem parses a JSON string stored on the entity
 * into a DownLoadExtendBean and fills the cover, title, duration, size and pay badge from it. It
 * then styles the progress area from the entity's numeric state and wires the click handlers.
 * removeTask and updateTask keep the list in step with download tasks by looking rows up through
 * indexOfUrl. That lookup matches on download URL, so only the first row with a given URL is ever
 * removed or replaced.
 */
package com.belvelio.sasa.watch.business.profile.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.DownLoadExtendBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.util.CommonUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.home.VideoDetailDownloadActivity;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class MyDownLoadAdapter extends BaseQuickAdapter<DownloadEntity, BaseViewHolder> {

    /**
     * Receives row taps and delete taps; it is assigned only through setListener.
     */
    private OnItemActionListener listener;

    /**
     * The base adapter calls this for each visible row; all binding work is in bindItem.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, DownloadEntity item) {
        bindItem(helper, item);
    }

    /**
     * Package-private; every row is inflated from the activity_my_creations_item layout.
     */
    MyDownLoadAdapter() {
        super(R.layout.activity_my_creations_item);
    }

    /**
     * Rows are recycled, so every view this method touches is set again on each call. The extra
     * string on the entity holds the display data as JSON.
     */
    protected void bindItem(@NonNull BaseViewHolder holder, DownloadEntity entity) {
        String extraStr = entity.getStr();
        boolean isPremiere = false;
        DownLoadExtendBean extendBean = null;
        try {
            // A string that is not valid JSON throws, which is caught below. extendBean then stays
            // null and the whole display block is skipped, so the cover, title, duration, size and
            // badge are not set in this call.
            extendBean = GsonProvider.getGson().fromJson(extraStr, DownLoadExtendBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        SwipeMenuView swipeMenuView = holder.getView(R.id.swipeMenuView);
        View clContent = holder.getView(R.id.cl_content);
        ImageView ivLogo = holder.getView(R.id.iv_logo);
        TextView tvReadCount = holder.getView(R.id.tv_view_count);
        TextView tvVideoName = holder.getView(R.id.tv_video_name);
        TextView tvVideoTime = holder.getView(R.id.tv_video_time);
        View flProgress = holder.getView(R.id.fl_progress);
        ProgressBar pbUpdate = holder.getView(R.id.pb_update);
        TextView tvProgress = holder.getView(R.id.tv_progress);
        ImageView ivDel = holder.getView(R.id.iv_del);
        View viewGap = holder.getView(R.id.view_gap);

        // The size is written in gray here. The state switch runs after this block, so state 0
        // overwrites this text with the red failure message.
        if (extendBean != null) {
            ImageUtils.loadImage(ivLogo, extendBean.getVideoCover());
            tvVideoName.setText(extendBean.getVideoTitle());
            tvVideoTime.setText(TimeUtil.formatDuration(extendBean.getVideoDuration()));
            tvReadCount.setText(CommonUtil.formatFileSize(extendBean.getSize()));
            tvReadCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray2));

            ImageView ivWatchIconPremiere = holder.getView(R.id.iv_watch_icon_premiere);
            // Only a pay condition of 1 shows the badge. For that case, both the current time and
            // the expire time come as strings and are compared as longs.
            if (extendBean.getPayCondition() == 1) {
                ivWatchIconPremiere.setVisibility(View.VISIBLE);
                String nowTime = TimeUtil.getNowTime();
                String expiredTime = extendBean.getExpireTime();
                if (!TextUtils.isEmpty(expiredTime) && !TextUtils.isEmpty(nowTime)) {
                    long expiredTimeL = Long.parseLong(expiredTime);
                    long nowTimeL = Long.parseLong(nowTime);
                    //过期
                    if (nowTimeL >= expiredTimeL) {
                        ImageUtils.loadResource(ivWatchIconPremiere, R.drawable.watch_icon_premiere_ex);
                        isPremiere = true;
                    }
                    else {
                        ImageUtils.loadResource(ivWatchIconPremiere, R.drawable.watch_icon_premiere);
                    }
                }
                else {
                    ImageUtils.loadResource(ivWatchIconPremiere, R.drawable.watch_icon_premiere);
                }
            }
            else {
                ivWatchIconPremiere.setVisibility(View.GONE);
            }
        }

        // All three progress views are made visible first, because a recycled row may have had
        // them hidden. Each case below then hides only what it needs to.
        int state = entity.getState();
        tvProgress.setVisibility(View.VISIBLE);
        pbUpdate.setVisibility(View.VISIBLE);
        flProgress.setVisibility(View.VISIBLE);
        switch (state) {
            case 4: {
                // A negative percent is shown as "0%" in the text, for example -1 gives "0%". The
                // bar is given the raw getPercent value.
                int progress = entity.getPercent();
                if (progress < 0) progress = 0;
                tvProgress.setText(progress + "%");
                pbUpdate.setProgress(entity.getPercent());
                break;
            }
            case 2: {
                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_continue));
                break;
            }
            case 0: {
                // In this state the size text is replaced by the failure message in red, and the
                // progress label offers a retry.
                tvReadCount.setText(StringUtils2.getString(R.string.common_tip_dowdnload_failed));
                tvReadCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red1));
                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_retry));
                break;
            }
            case 1: {
                // All three progress views are hidden in this state, so the whole progress area is
                // not shown.
                tvProgress.setVisibility(View.INVISIBLE);
                pbUpdate.setVisibility(View.INVISIBLE);
                flProgress.setVisibility(View.INVISIBLE);
                break;
            }
            case 3:
            case 5:
            case 6:
            case 7:
            case -1: {
                // Debug builds append the raw state to the label, so state 5 shows the waiting
                // text immediately followed by "5". Release builds show the waiting text alone.
                if (BaseApplication.isDebug()) {
                    tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_waiting) + state);
                }
                else {
                    tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_waiting));
                }
                break;
            }
            default: {
                // Unlisted states hide only the container. tvProgress is not given text, so it
                // keeps whatever it already holds.
                flProgress.setVisibility(View.INVISIBLE);
                break;
            }
        }
        // The separator is hidden for the last row only. With 3 items, the row at position 2 has
        // no gap.
        viewGap.setVisibility(holder.getAdapterPosition() == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // These copies exist so the anonymous listener can capture them. finalExtendBean is
        // non-null whenever finalIsPremiere is true, because isPremiere is set only inside the
        // block that needs the bean.
        boolean finalIsPremiere = isPremiere;
        DownLoadExtendBean finalExtendBean = extendBean;
        clContent.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // If the file exists and the state is 1, the tap opens a screen. An expired paid
                // item opens VideoDetailActivity by video id, and any other item opens
                // VideoDetailDownloadActivity by entity id. If the file exists in any other state,
                // the tap does nothing. A missing file hands the tap to the listener instead.
                if (FileUtils2.exists(entity.getFilePath())) {
                    if (entity.getState() == 1) {
                        if (finalIsPremiere) {
                            VideoDetailActivity.start(holder.itemView.getContext(), finalExtendBean.getVideoId());
                        }
                        else {
                            VideoDetailDownloadActivity.start(holder.itemView.getContext(), entity.getId());
                        }
                    }
                }
                else {
                    listener.onItemClick(entity, holder.getAdapterPosition());
                }
            }

            @Override
            protected void onRapidClick(View view) {

            }
        });
        // The delete icon hands over the row's SwipeMenuView so the listener can act on that menu.
        // The progress area reports the tap as a row click with the row's current adapter
        // position.
        ivDel.setOnClickListener(view -> onDeleteClicked(entity, swipeMenuView, view));
        flProgress.setOnClickListener(view -> onProgressClicked(entity, holder, view));
    }

    private void onDeleteClicked(DownloadEntity entity, SwipeMenuView swipeMenuView, View view) {
        if (listener != null) {
            listener.onSwipeMenuClick(entity, swipeMenuView);
        }
    }

    private void onProgressClicked(DownloadEntity entity, BaseViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemClick(entity, holder.getAdapterPosition());
        }
    }


    /**
     * 移除一个任务
     */
    void removeTask(DownloadTask task) {
        // The row is found by URL, not by the task object. If no row matches, nothing is removed
        // or notified.
        int index = indexOfUrl(task.getDownloadEntity().getUrl());
        if (index != -1) {
            getData().remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * 更新任务
     */
    void updateTask(DownloadTask task) {
        try {
            // The row's entity is replaced by the task's own entity object, and only that row is
            // redrawn. Any exception thrown during lookup or replacement is caught and ignored.
            int index = indexOfUrl(task.getDownloadEntity().getUrl());
            if (index != -1) {
                getData().set(index, task.getDownloadEntity());
                notifyItemChanged(index);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据下载地址查找任务
     *
     * @return 任务所在的位置，找不到时返回-1
     */
    private int indexOfUrl(String downloadUrl) {
        // Linear scan that returns the first match. TextUtils.equals treats two null URLs as
        // equal, so a null downloadUrl matches the first row whose URL is also null.
        List<DownloadEntity> tasks = getData();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadEntity task = tasks.get(i);
            if (TextUtils.equals(downloadUrl, task.getUrl())) {
                return i;
            }
        }
        return -1;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }


    /**
     * The host screen implements this to handle row taps that this adapter does not route itself,
     * and taps on the delete icon.
     */
    public interface OnItemActionListener {

        void onItemClick(DownloadEntity entity, int position);

        void onSwipeMenuClick(DownloadEntity entity, SwipeMenuView swipeMenuView);

    }

}
