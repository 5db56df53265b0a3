/*
 * Binds each work to a swipeable row showing its cover, title, duration, view count and its
 * transcoding, live or replay indicators. For replays, when group chat is enabled, the row also
 * shows a download button and progress taken from the work's attached DownloadEntity. Taps on
 * delete, download and the progress text are passed to the OnWorkMenuListener that the host sets.
 * Download updates find a row by comparing the entity's URL with each work's download URL, store
 * the entity on that work and notify only that item.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.MyWorkBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

public class MyWorkAdapter extends BaseQuickAdapter<MyWorkBean, BaseViewHolder> {

    /**
     * Null until setListener is called; while it is null, delete and download taps do nothing.
     */
    private OnWorkMenuListener listener;

    public MyWorkAdapter() {
        super(R.layout.activity_my_creations_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyWorkBean item) {
        bindView(helper, item);
    }

    /**
     * Rows are recycled, so each bind first resets the views that the branches below may change:
     * the download icon, the progress listener, the live badge and count, the end tips and the
     * time. Without this, one row's state would leak into the next.
     */
    protected void bindView(@NonNull BaseViewHolder helper, MyWorkBean data) {
        SwipeMenuView swipeMenuView = helper.getView(R.id.swipeMenuView);
        View containerView = helper.getView(R.id.cl_content);

        ImageView ivLogo = helper.getView(R.id.iv_logo);
        TextView tvViewCount = helper.getView(R.id.tv_view_count);
        TextView tvVideoName = helper.getView(R.id.tv_video_name);
        TextView tvVideoTime = helper.getView(R.id.tv_video_time);
        View flProgress = helper.getView(R.id.fl_progress);
        ProgressBar pbUpdate = helper.getView(R.id.pb_update);
        TextView tvProgress = helper.getView(R.id.tv_progress);
        ImageView ivDel = helper.getView(R.id.iv_del);
        ImageView ivDownload = helper.getView(R.id.iv_download);
        ivDownload.setVisibility(View.GONE);
        View vGap = helper.getView(R.id.view_gap);


        //logo
        if (data.getLiveState() == 1) { // 直播结束
            // Works with live state 1 get a plain black cover instead of loading the cover image.
            ivLogo.setImageResource(R.color.black);
        } else {
            ImageUtils.loadImageWithDefault(ivLogo, data.getCover());
        }

        tvVideoName.setText(data.getTitle() == null ? "" : data.getTitle());
        //时长
        tvVideoTime.setText(TimeUtil.formatDuration(data.getDuration()));
        //观看数量
        tvViewCount.setText(String.format("%s: %s", StringUtils2.getString(R.string.watch_personal_view_new),
                StringUtils2.formatCount(data.getWatch())));
        tvViewCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray2));

        //转码中
        if (data.getState() == 5) {
            // State 5 shows the transcoding text with no progress bar; openWorkDetail also ignores
            // taps on these works.
            tvProgress.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_light));
            tvProgress.setText(StringUtils2.getString(R.string.watch_transcoding));
            tvProgress.setVisibility(View.VISIBLE);
            pbUpdate.setVisibility(View.INVISIBLE);
            flProgress.setVisibility(View.VISIBLE);
        } else {
            // Other states get the main color, which the download progress text below shows in.
            tvProgress.setTextColor(ContextCompat.getColor(mContext, R.color.color_main));
            flProgress.setVisibility(View.INVISIBLE);
        }

        // The gap under a row is hidden only for the last row, judged by the holder's adapter
        // position at bind time.
        vGap.setVisibility(helper.getAdapterPosition() == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        //创作详情
        containerView.setOnClickListener((view) -> openWorkDetail(data, helper, view));

        ivDel.setOnClickListener((view) -> onDeleteClick(data, swipeMenuView, view));
        ivDownload.setOnClickListener((view) -> onDownloadClick(data, swipeMenuView, view));
        // Cleared so a recycled holder does not keep a replay row's progress-text listener; only
        // the replay branch sets it again.
        tvProgress.setOnClickListener(null);
        //Premiere
        ImageView ivPremiere = helper.getView(R.id.iv_watch_icon_premiere);
        PremiereHelper.setPremiereIcon(ivPremiere, data.getPayCondition(), data.getSubState());
        TextView tvLive = helper.getView(R.id.tv_live);
        tvLive.setVisibility(View.GONE);
        tvLive.setBackgroundResource(R.drawable.bg_red_live_icon);
        helper.getView(R.id.tv_live_num).setVisibility(View.GONE);
        helper.getView(R.id.ll_live_end_tips).setVisibility(View.GONE);
        helper.getView(R.id.tv_video_time).setVisibility(View.VISIBLE);
        // Live works always show the live count text and hide the duration; live state 0 shows the
        // badge, 1 shows the end tips, and 2 is handled as a replay.
        if (data.isLive()) {
            helper.setText(R.id.tv_live_num, StringUtils2.formatLiveCount(data.getLiveCount()));
            helper.getView(R.id.tv_video_time).setVisibility(View.GONE);
            if (data.getLiveState() == 0) { // 直播中
                tvLive.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
            } else if (data.getLiveState() == 1) { // 直播结束
                helper.getView(R.id.ll_live_end_tips).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_video_time).setVisibility(View.GONE);
            } else if (data.getLiveState() == 2) { // 回播
                // A replay with duration 0 hides its time instead of showing a zero length.
                if (data.getDuration() == 0) {
                    helper.getView(R.id.tv_video_time).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tv_video_time).setVisibility(View.VISIBLE);
                }
                // The download controls exist only when group chat is enabled. The progress text
                // then becomes a second download trigger, going through the same onDownload path
                // as the icon.
                if (AppConfig.enableGroupChat) {
                    tvProgress.setOnClickListener((view) -> onLiveClick(data, swipeMenuView, view));
                    tvLive.setBackgroundResource(R.drawable.bg_red_live_icon_gary);
                    tvLive.setVisibility(View.VISIBLE);
                    ivDownload.setVisibility(View.VISIBLE);
                    DownloadEntity liveEntity = data.getLiveDownloadEntity();
                    if (liveEntity != null) {
                        int state = liveEntity.getState();
                        tvProgress.setVisibility(View.VISIBLE);
                        pbUpdate.setVisibility(View.VISIBLE);
                        flProgress.setVisibility(View.VISIBLE);
                        if (state == 4) {
                            int percent = 0;
                            if (liveEntity.getPercent() > 0) {
                                // Percentages above 0 and below 100 are shown as they are; 100 and
                                // non-positive values are shown as 0. For example, 57 shows "57%"
                                // and fills the bar to 57, while 100 shows "0%".
                                percent = liveEntity.getPercent() != 100 ? liveEntity.getPercent() : 0;
                            }
                            tvProgress.setText(percent + "%");
                            pbUpdate.setProgress(percent);
                        } else if (state == 2) {
                            tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_continue));
                        } else if (state == 3 || state == 5
                                || state == 6 || state == 7 || state == -1) {
                            if (BaseApplication.isDebugMode()) {
                                // Debug builds append the raw state to the waiting label, for
                                // example the label followed by 6, which tells the waiting states
                                // apart.
                                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_waiting) + state);
                            } else {
                                tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_waiting));
                            }
                        } else if (state == 0) {
                            tvProgress.setText(StringUtils2.getString(R.string.common_ctrl_retry));
                            pbUpdate.setProgress(0);
                        } else if (state == 1) {
                            // State 1 hides the text, the bar and their frame.
                            tvProgress.setVisibility(View.INVISIBLE);
                            pbUpdate.setVisibility(View.INVISIBLE);
                            flProgress.setVisibility(View.INVISIBLE);
                        } else {
                            // Any other state hides only the frame, leaving the text and bar set
                            // as visible above.
                            flProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            }
        }
    }

    //创作详情
    private static void openWorkDetail(MyWorkBean data, BaseViewHolder helper, View view) {
        // Works still transcoding (state 5) are not opened.
        if (data.getState() == 5) return;
        VideoDetailActivity.startWithScreen(helper.itemView.getContext(), data.getScreenWide(), data.getScreenHigh(), data.getId(), data.getProId());
    }

    //删除
    private void onDeleteClick(MyWorkBean data, SwipeMenuView swipeMenuView, View view) {
        if (listener != null) {
            listener.onDelete(data, swipeMenuView);
        }
    }

    //下载
    private void onDownloadClick(MyWorkBean data, SwipeMenuView swipeMenuView, View view) {
        if (listener != null) {
            listener.onDownload(data, swipeMenuView);
        }
    }

    //点击进度文字下载
    private void onLiveClick(MyWorkBean data, SwipeMenuView swipeMenuView, View view) {
        if (listener != null) {
            listener.onDownload(data, swipeMenuView);
        }
    }

    /**
     * Removes only the first work with this id. id must not be null, because equals is called on
     * it.
     */
    public void removeWork(String id) {
        for (int i = 0; i < getData().size(); i++) {
            if (id.equals(getData().get(i).getId())) {
                getData().remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setListener(OnWorkMenuListener listener) {
        this.listener = listener;
    }

    public void updateTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        updateEntity(task.getDownloadEntity());
    }

    public void updateEntity(DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            // findPosition returns the first matching row. When none matches, get(-1) throws, the
            // empty catch absorbs it, and the update is dropped.
            int index = findPosition(entity.getUrl());
            MyWorkBean data = getData().get(index);
            data.setLiveDownloadEntity(entity);
            if (index != -1) {
                getData().set(index, data);
                notifyItemChanged(index);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Compares with TextUtils.equals, so a null URL matches the first work whose download URL is
     * also null.
     */
    private int findPosition(String url) {
        List<MyWorkBean> liveWorks = getData();
        for (int i = 0; i < liveWorks.size(); i++) {
            if (TextUtils.equals(url, liveWorks.get(i).getDownloadUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row stays in the list; only its entity is cleared, so it goes back to the no-download
     * state.
     */
    public void removeTask(DownloadTask task) {
        int index = findPosition(task.getDownloadEntity().getUrl());
        if (index != -1) {
            getData().get(index).setLiveDownloadEntity(null);
            notifyItemChanged(index);
        }
    }


    /**
     * Implemented by the host activity; both the download icon and the replay progress text call
     * onDownload.
     */
    public interface OnWorkMenuListener {
        void onDelete(MyWorkBean data, SwipeMenuView swipeMenuView);

        void onDownload(MyWorkBean data, SwipeMenuView swipeMenuView);
    }
}
