/*
 * Binds watch history records into rows of three item types, with the layout chosen per record by
 * the multi-item adapter. Type 5 uses its own layout, shows only a no-longer-available title and
 * ignores taps. Types 2 and 9 share one layout with cover, title, album, watch time, progress and
 * duration, and a tap opens the video detail at the saved position. Type 9 rows also swap the
 * duration for a viewer count and show live or tip labels according to the record's live state.
 */
package com.belvelio.sasa.watch.business.profile.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchHistoryBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

/**
 * 功能描述:播放记录列表
 *
 */
public class MyHistoryAdapter extends BaseMultiItemQuickAdapter<WatchHistoryBean, BaseViewHolder> {
    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, WatchHistoryBean watchHistoryBean) {
        // The library calls convert for each bound position; all the work is done in bindItem.
        bindItem(baseViewHolder, watchHistoryBean);
    }

    public MyHistoryAdapter(List<WatchHistoryBean> data) {
        super(data);
        // Types 2 and 9 share a layout and are told apart in bindItem through getItemViewType.
        addItemType(2, R.layout.activity_watch_history_item);
        addItemType(5, R.layout.activity_watch_history_item_del);
        // 直播类型item
        addItemType(9, R.layout.activity_watch_history_item);
    }

    protected void bindItem(@NonNull final BaseViewHolder holder, final WatchHistoryBean watchHistoryBean) {
        SwipeMenuView swipeMenuView = holder.getView(R.id.swipeMenuView);
        // Swiping is turned off on every bind, so the swipe menu in these layouts does not open.
        swipeMenuView.setSwipeEnable(false);

        View contentView = holder.getView(R.id.cl_content);

        if (holder.getItemViewType() == 5) {

            holder.setText(R.id.tv_title, StringUtils2.getString(R.string.watch_tip_no_longer_available));
            // Removes the click listener so the row does nothing when tapped.
            contentView.setOnClickListener(null);
        } else {
            ImageView mImgLogo = holder.getView(R.id.iv_logo);
            TextView mTxtCount = holder.getView(R.id.tv_count);
            TextView mTxtTitle = holder.getView(R.id.tv_title);
            TextView mTxtBelong = holder.getView(R.id.tv_belong);
            TextView mTxtWatchTime = holder.getView(R.id.tv_watch_time);

            TextView mTxtProgress = holder.getView(R.id.tv_progress);

            // Video the image when the live load black background picture
            if (watchHistoryBean.getLiveState() == 1) {
                mImgLogo.setImageResource(R.color.black);
            } else {
                ImageUtils.loadImageWithDefault(mImgLogo, watchHistoryBean.getCover());
            }

            // A null title is shown as empty text instead of the string "null".
            mTxtTitle.setText(watchHistoryBean.getTitle() == null ? "" : watchHistoryBean.getTitle());

            // The belong-to prefix is added only when an album name exists; otherwise the text is
            // cleared, so a reused row shows no album from its previous record.
            if (!TextUtils.isEmpty( watchHistoryBean.getAlbumName())) {
                mTxtBelong.setText(StringUtils2.getString(R.string.watch_belong_to)
                        + watchHistoryBean.getAlbumName());
            } else {
                mTxtBelong.setText("");
            }

            mTxtWatchTime.setText(TimeUtil.formatSmart(watchHistoryBean.getWatchTime(), false));

            // Progress is proc divided by duration as a whole percent, truncated toward zero. For
            // example, proc 30 and duration 120 give 25%, and proc 1 and duration 3 give 33%. A
            // zero or negative duration shows 0% instead of dividing by it.
            if (watchHistoryBean.getDuration() <= 0) {
                mTxtProgress.setText("0%");
            } else {
                mTxtProgress.setText(String.format("%d%%", (int) (((float) watchHistoryBean.getProc() / (float) watchHistoryBean.getDuration()) * 100)));
            }

            mTxtCount.setText(TimeUtil.formatDuration(watchHistoryBean.getDuration()));


            // The lambda captures this row's record, so a tap opens that video with its duration
            // and last progress.
            contentView.setOnClickListener(v -> openVideoDetail(holder, watchHistoryBean, v));

            // 加载首播标志
            PremiereHelper.setPremiereIcon((ImageView) holder.getView(R.id.iv_watch_icon_premiere), watchHistoryBean.getPayCondition(), watchHistoryBean.getSubState());


            //  重置各控件的显示状态
            holder.getView(R.id.tv_live).setVisibility(View.GONE);
            // Reset happens before the type 9 branch because views are reused across records, and
            // a label shown for one record would otherwise stay visible for the next.
            holder.getView(R.id.tv_text_tip).setVisibility(View.GONE);
            holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.GONE);
            holder.getView(R.id.tv_count).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_live_num).setVisibility(View.GONE);

            // 视频为直播视频
            if (holder.getItemViewType() == 9) {
                // 显示观看人数
                holder.getView(R.id.tv_count).setVisibility(View.GONE);
                // The viewer count is set on every type 9 row but shown only in live state 0.
                // State 1 shows the two tip texts instead. Any other state leaves both live
                // labels, both tips and the duration hidden.
                holder.setText(R.id.tv_live_num, StringUtils2.formatCount(watchHistoryBean.getLiveCount()));

                if (watchHistoryBean.getLiveState() == 0) {
                    holder.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
                } else if (watchHistoryBean.getLiveState() == 1) {
                    holder.getView(R.id.tv_text_tip).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 打开对应的视频详情页
     */
    private static void openVideoDetail(BaseViewHolder holder, WatchHistoryBean watchHistoryBean, View mView) {
        // Uses the row view's context to start the detail screen, passing video id, duration and
        // progress; the clicked view argument is not read.
        VideoDetailActivity.startWithProgress(holder.itemView.getContext(), watchHistoryBean.getVideoId(), watchHistoryBean.getDuration(), watchHistoryBean.getProc());
    }
}
