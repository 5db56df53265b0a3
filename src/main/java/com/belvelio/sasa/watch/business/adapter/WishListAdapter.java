/*
 * Shows the user's wish list of videos and live streams, starting with five skeleton rows that are
 * later replaced by real entries. Type 0 rows are drawn as Broccoli placeholders until
 * removeHeaders clears them. Types 5 and 6 are entries that were removed or can no longer be
 * accessed, and they offer only deletion. Types 2 and 9 are playable video and live rows. Every
 * delete tap, whatever the row type, goes through ActionListener.onItemAction with the row's
 * current position and the item's id, so the listener does the actual removal.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

import me.samlss.broccoli.Broccoli;

public class WishListAdapter extends BaseMultiItemQuickAdapter {
    private ActionListener actionListener;
    private Broccoli placeholderHelper;

    public WishListAdapter(List data) {
        super(data);
        // Placeholders use the same layout as real rows, so the skeleton is drawn over the same
        // views. Removed (5) and inaccessible (6) entries use the layout that has the delete
        // control.
        addItemType(0, R.layout.fragment_wish_index_item);//占位
        addItemType(2, R.layout.fragment_wish_index_item);
        addItemType(9, R.layout.fragment_wish_index_item);
        addItemType(5, R.layout.fragment_wish_index_item_del);
        addItemType(6, R.layout.fragment_wish_index_item_del);

        // One entry built with the flag true is added five times, giving five skeleton rows before
        // any data arrives. removeHeaders later drops every entry whose isHeader() is true.
        HomeVideoListResultEntity placeholder = new HomeVideoListResultEntity(true,"");
        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        addData(placeholder);
        placeholderHelper = new Broccoli();
    }

    /**
     * Walks the list by index and steps back after each removal, because later items shift left.
     * Example: for [H, H, V], index 0 is removed twice before V is checked and kept. It then
     * clears every Broccoli placeholder and refreshes the whole list.
     */
    public void removeHeaders(boolean isNotify) {
        for (int i = 0; i < getData().size(); i++) {
            HomeVideoListResultEntity item = (HomeVideoListResultEntity) getItem(i);
            if (item != null && item.isHeader()) {
                getData().remove(i);
                i--;
            }
        }
        placeholderHelper.removeAllPlaceholders();
        notifyDataSetChanged();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        HomeVideoListResultEntity itemBean = (HomeVideoListResultEntity) o;
        bindItem(baseViewHolder, itemBean);
    }

    /**
     * 绑定
     */
    protected void bindItem(@NonNull BaseViewHolder helper, HomeVideoListResultEntity itemBean) {
        if(helper.getItemViewType() == 0){//占位
            // The four content views are registered with the shared Broccoli helper and shown as
            // placeholders. Returning here means these rows get no click handlers.
            placeholderHelper.addPlaceholders((ViewGroup)helper.getView(R.id.cl_wish_item_content), new int[]{R.id.tv_video_time,R.id.tv_video_name,R.id.tvtime,R.id.img_video});
            placeholderHelper.show();
            return;
        }

        if (helper.getItemViewType() == 6) {
            //已失效 无法访问
            helper.getView(R.id.cl_wish_item_content).setOnClickListener(null);
            helper.setText(R.id.tv_video_name, StringUtils2.getString(R.string.watch_tip_access_cannot));
            helper.getView(R.id.iv_del).setOnClickListener(view -> onDeleteInvalid(helper, itemBean, view));
            return;
        }
        if (helper.getItemViewType() == 5) {
            //已移除
            helper.getView(R.id.cl_wish_item_content).setOnClickListener(null);
            // Type 5 is handled the same way with a different message, and its delete reports
            // through the same listener.
            helper.setText(R.id.tv_video_name, StringUtils2.getString(R.string.watch_wish_item_been_removed));
            helper.getView(R.id.iv_del).setOnClickListener(view -> onDeleteRemoved(helper, itemBean, view));
            return;
        }


        helper.setText(R.id.tv_video_time, TimeUtil.formatDuration(itemBean.getDuration()));
        helper.setText(R.id.tv_video_name, itemBean.getTitle());
        // The published time comes from TimeUtil.formatSmart on getTime() turned into text, and is
        // then inserted into the watch_wish_list_published_time string.
        helper.setText(R.id.tvtime, StringUtils2.getFormattedString(R.string.watch_wish_list_published_time, new Object[]{TimeUtil.formatSmart(String.valueOf(itemBean.getTime()), false)}));
        ImageView ivVideo = helper.getView(R.id.img_video);
        // A live state of 1 fills the thumbnail with black instead of loading the cover.
        if (itemBean.getLiveState() == 1) {
            ivVideo.setImageResource(R.color.black);
        } else {
            ImageUtils.loadImageWithDefault(ivVideo, itemBean.getCover());
        }
        helper.getView(R.id.iv_del).setOnClickListener(view -> onDeleteItem(helper, itemBean, view));
        helper.getView(R.id.cl_wish_item_content).setOnClickListener(view -> openVideoDetail(helper, itemBean, view));


        PremiereHelper.setPremiereIcon(helper.getView(R.id.iv_watch_icon_premiere), itemBean.getPayCondition(), itemBean.getSubState());
        TextView mSubscribe = helper.getView(R.id.tv_subscribe);
        // The subscribe button appears only for subState 2. Its click opens the subscription list
        // for the item's album, passing the title.
        if (itemBean.getSubState() == 2) {
            mSubscribe.setVisibility(View.VISIBLE);

        } else {
            mSubscribe.setVisibility(View.GONE);
        }
        mSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //付费逻辑 跳转
                PremiereHelper.openSubscriptionList(helper.itemView.getContext(), itemBean.getAlbumId(), itemBean.getTitle());
            }
        });

        //默认隐藏直播相关控件，显示时长
        helper.getView(R.id.tv_live).setVisibility(View.GONE);
        // These resets run on every bind because a recycled holder keeps the visibility left by
        // its previous item. Without them, a live badge could stay on a row showing a different
        // item.
        helper.getView(R.id.tv_text_tip).setVisibility(View.GONE);
        helper.getView(R.id.tv_text_tip_subtitle).setVisibility(View.GONE);
        helper.getView(R.id.tv_live_num).setVisibility(View.GONE);
        helper.getView(R.id.tv_video_time).setVisibility(View.VISIBLE);
        //直播
        if (helper.getItemViewType() == 9) {
            // A type 9 row swaps the duration for the viewer count, which falls back to "0" when
            // getCount() is null. Live state 0 shows the badge and count, 1 shows the end tips,
            // and any other state shows neither.
            helper.getView(R.id.tv_video_time).setVisibility(View.GONE);
            helper.setText(R.id.tv_live_num, itemBean.getCount()!= null ? StringUtils2.formatCount(itemBean.getCount().getLiveCount()) : "0");
            if (itemBean.getLiveState() == 0) {//直播中
                helper.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
            } else if (itemBean.getLiveState() == 1) {//直播结束
                helper.getView(R.id.tv_text_tip).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_text_tip_subtitle).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The position is read at tap time through getLayoutPosition, so it reflects where the row is
     * now, even if items above it moved after binding. Nothing happens while no listener is set.
     */
    private void onDeleteInvalid(BaseViewHolder helper, HomeVideoListResultEntity itemBean, View view) {
        if(actionListener!=null){
            actionListener.onItemAction(helper.getLayoutPosition(), itemBean.getId());
        }
    }

    private void onDeleteRemoved(BaseViewHolder helper, HomeVideoListResultEntity itemBean, View view) {
        if (actionListener!=null){
            actionListener.onItemAction(helper.getLayoutPosition(), itemBean.getId());
        }
    }

    /**
     * Reports the same way as the two handlers above, so the listener can only tell the delete
     * kinds apart by looking up the item at that position.
     */
    private void onDeleteItem(BaseViewHolder helper, HomeVideoListResultEntity itemBean, View view) {
        if (actionListener!=null){
            actionListener.onItemAction(helper.getLayoutPosition(), itemBean.getId());
        }
    }
    /**
     * Opens the detail screen with the item's screen width and height, its id and its proId.
     * Placeholder rows are ignored.
     */
    private void openVideoDetail(BaseViewHolder helper, HomeVideoListResultEntity itemBean, View view) {
        if(helper.getItemViewType() == 0){//占位
            return;
        }
        VideoDetailActivity.startWithScreen(mContext, itemBean.getScreenWide(), itemBean.getScreenHigh(), itemBean.getId(), itemBean.getProId());
    }


    /**
     * A single callback for every delete tap, carrying the adapter position and the item id.
     */
    public interface ActionListener{
        void onItemAction(int position, String id);
    }
}
