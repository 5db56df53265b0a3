/*
 * Binds each DownloadEntity to a swipeable row and maps its numeric state onto a progress area
 * showing a label or percent. Title and cover come from the entity's getStr JSON parsed into
 * RecordsBean, and size comes from getFileSize. Delete and progress clicks go to the
 * ItemActionListener set by the activity; content clicks open the player themselves. updateTask
 * and removeTask find rows through indexOfUrl, a linear scan by URL, so with duplicate URLs only
 * the first row is touched.
 */
package com.belvelio.fendano.podcast.profile.download.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.RecordsBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;

import java.util.List;

public class PodCastDownloadAdapter extends BaseQuickAdapter<DownloadEntity, BaseViewHolder> {

    /**
     * Null until setItemListener runs; the click handlers then do nothing.
     */
    private ItemActionListener itemListener;

    public PodCastDownloadAdapter(List<DownloadEntity> list) {
        super(R.layout.layout_download_adapter, list);
    }

    @SuppressLint("SetTextI18n")
    protected void bindItem(@NonNull BaseViewHolder holder, DownloadEntity data) {
        //这里进行holder的操作更新当前item
        SwipeMenuView mSwipeMenuView = holder.getView(R.id.swipeMenuView); // 侧滑菜单view
        ConstraintLayout clContent = holder.getView(R.id.cl_content); //内容View
        ImageView ivDel = holder.getView(R.id.iv_del); //删除图标
        CircleImageView cvAlbumIcon = holder.getView(R.id.cv_album_icon); //专辑封面
        TextView tvAudioName = holder.getView(R.id.tv_audio_name); //音频名称
        TextView tvViewCount = holder.getView(R.id.tv_view_count); //音频大小
        View flProgress = holder.getView(R.id.fl_progress); //下载进度
        ProgressBar pbUpdate = holder.getView(R.id.pb_update); //下载进度条
        TextView tvProress = holder.getView(R.id.tv_progress); //下载进度的文本显示
        // A parse or view failure is caught and printed, so the state switch below still runs; a
        // null getStr makes Gson return null and the following getter throws into this catch.
        try {
            RecordsBean recordsBean = GsonProvider.getGson().fromJson(data.getStr(), RecordsBean.class);
            ImageUtils.loadImageWithDefault(cvAlbumIcon, recordsBean.getCoverUrl());
            tvAudioName.setText(recordsBean.getAudioTitle());
            tvViewCount.setText(FileUtils2.formatFileSize(data.getFileSize())); // 需要对文件大小进行计算
            tvViewCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray2));
        }catch (Exception exception){
            exception.printStackTrace();
        }

        // State 0 shows the failure text in red with a retry label, 1 hides the progress area, 2
        // shows a continue label, 4 shows percent and bar, and any other state hides only the
        // outer progress container.
        switch (data.getState()) {
            case 0:
                tvViewCount.setText(StringUtils2.getString(R.string.common_tip_dowdnload_failed));
                tvViewCount.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red1));
                tvProress.setText(StringUtils2.getString(R.string.common_ctrl_retry));
                flProgress.setVisibility(View.VISIBLE);
                tvProress.setVisibility(View.VISIBLE);
                break;
            case 1:
                pbUpdate.setVisibility(View.INVISIBLE);
                flProgress.setVisibility(View.INVISIBLE);
                tvProress.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvProress.setText(StringUtils2.getString(R.string.common_ctrl_continue));
                flProgress.setVisibility(View.VISIBLE);
                tvProress.setVisibility(View.VISIBLE);
                break;
            case 4:
                flProgress.setVisibility(View.VISIBLE);
                pbUpdate.setVisibility(View.VISIBLE);
                tvProress.setVisibility(View.VISIBLE);
                // A finished-looking percent is shown as text no higher than 99%; e.g. percent 100
                // reads "99%" while the bar is still set to 100.
                if (data.getPercent()>=100){
                    tvProress.setText("99%");
                }else {
                    tvProress.setText(data.getPercent() + "%");
                }
                pbUpdate.setProgress(data.getPercent()); // 下载进度更新
                break;
            default:
                flProgress.setVisibility(View.INVISIBLE);
        }

        // Listeners are rebound on every bind so each captures the entity now at this position,
        // not one from a recycled row.
        ivDel.setOnClickListener(v->{onDeleteButtonClick(data, mSwipeMenuView, v);});
        flProgress.setOnClickListener(v -> {onProgressButtonClick(data, holder, v);});
        clContent.setOnClickListener(v -> onContentClick(data, v));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, DownloadEntity item) {
        bindItem(holder, item);
    }

    /**
     * 侧滑页面删除按钮点击事件
     */
    private void onDeleteButtonClick(DownloadEntity data, SwipeMenuView smv, View view) {
        if (itemListener != null) {
            itemListener.onDeleteClick(data, smv);
        }
    }

    /**
     * 进度条部分的点击事件
     */
    private void onProgressButtonClick(DownloadEntity data, BaseViewHolder holder, View view) {
        if (itemListener != null) {
            // Position is read at click time so it follows later inserts and removals; it can be
            // RecyclerView's NO_POSITION (-1) if the row is being removed.
            this.itemListener.onProgressClick(data, holder.getAdapterPosition());
        }
    }

    /**
     * 内容区域点击事件
     */
    private void onContentClick(DownloadEntity data, View view) {
        // Rows in state 4, 2 or 0 ignore content taps; other states reparse the JSON and open
        // player details, which needs mContext to be an Activity.
        if (data.getState() == 4 || data.getState() == 2
                    || data.getState() == 0) {
            return;
        }
        RecordsBean recordsBean = GsonProvider.getGson().fromJson(data.getStr(), RecordsBean.class);
        PodCastPlayerDetailsActivity.start((Activity) mContext, recordsBean.getAlbumId(), recordsBean.getAudioId(), true);
    }

    public void removeTask(DownloadTask task) {
        String url = task.getDownloadEntity().getUrl();
        int index = indexOfUrl(url);
        if (index != -1) {
            getData().remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Replaces the stored entity with the task's current one so the next bind reads its new state
     * and percent; any failure is printed and the list is left as it was.
     */
    public void updateTask(DownloadTask task) {
        try {
            String url = task.getDownloadEntity().getUrl();
            int index = indexOfUrl(url);
            if (index != -1) {
                getData().set(index, task.getDownloadEntity());
                notifyItemChanged(index);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Returns the first index whose URL matches, or -1; TextUtils.equals treats two null URLs as
     * equal.
     */
    private int indexOfUrl(String url) {
        List<DownloadEntity> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(url, data.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    public interface ItemActionListener {

        void onProgressClick(DownloadEntity data, int position);

        void onDeleteClick(DownloadEntity data, SwipeMenuView smv);

    }
}
